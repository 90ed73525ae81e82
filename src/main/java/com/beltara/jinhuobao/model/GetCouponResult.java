package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Stands alone rather than extending DefaultResult.
 */
public class GetCouponResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public Coupon data;
	
	/**
	 * Inside this class the name Coupon means this nested type, not the package-level Coupon.
	 */
	public class Coupon{
		@a_2
		@c(a = "user_url")
		public String user_url;
	}
}
