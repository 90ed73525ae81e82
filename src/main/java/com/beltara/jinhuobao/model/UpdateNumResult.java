/*
 * Gson fills data from the answer; data stays null when its key is missing, and num defaults to 0
 * when it is absent.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to every cart change: data.num is the cart's new item count.
 */
public class UpdateNumResult extends DefaultResult {
	@Expose
	@SerializedName("data")
	public Data data;

	public class Data {
		@Expose
		@SerializedName("num")
		public int num;
	}
}
