/*
 * Common reply extended with a data list of Popup entries, each with an int type, picture URL,
 * float coupon_price, link and a list of Coupon objects.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PopupResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public ArrayList<Popup> data;
	
	public class Popup{
		@Expose
		@SerializedName("type")
		public int type;
		
		@Expose
		@SerializedName("picture_url")
		public String picture_url;
		
		@Expose
		@SerializedName("coupon_price")
		public float coupon_price;
		
		@Expose
		@SerializedName("link")
		public String link;
		
		@Expose
		@SerializedName("coupons")
		public ArrayList<Coupon> coupons;
	}
}
