/*
 * Gson fills data from the answer's data object; data, phone and sub stay null when the answer
 * lacks them.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer service hotline and its extension.
 */
public class ServiceNumberResult extends DefaultResult {
	@Expose
	@SerializedName("data")
	public Data data;

	public class Data {
		@Expose
		@SerializedName("phone")
		public String phone;

		@Expose
		@SerializedName("sub")
		public String sub;
	}
}
