/*
 * Gson reads data.is_limit_buy; a missing flag reads as false, and a missing data object leaves
 * data null.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the daily purchase limits apply to the signed-in user.
 */
public class UserLimitResult extends DefaultResult {
	@Expose
	@SerializedName("data")
	public Data data;

	public class Data {
		@Expose
		@SerializedName("is_limit_buy")
		public boolean is_limit_buy;
	}
}
