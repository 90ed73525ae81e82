package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Here data is a list of popups.
 */
public class PopupResult extends DefaultResult{
	@a_2
	@c(a = "data")
	public ArrayList<Popup> data;
	
	public class Popup{
		@a_2
		@c(a = "type")
		public int type;
		
		@a_2
		@c(a = "picture_url")
		public String picture_url;
		
		/**
		 * A float, unlike the String coupon_price in OrderDetailResult.
		 */
		@a_2
		@c(a = "coupon_price")
		public float coupon_price;
		
		@a_2
		@c(a = "link")
		public String link;
		
		/**
		 * Coupon here is the package-level type, since PopupResult nests no Coupon of its own.
		 */
		@a_2
		@c(a = "coupons")
		public ArrayList<Coupon> coupons;
	}
}
