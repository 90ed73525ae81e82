/*
 * Gson reply whose data object holds a single user_url string, alongside the usual message and
 * status.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCouponResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public Coupon data;
	
	public class Coupon{
		@Expose
		@SerializedName("user_url")
		public String user_url;
	}
}
