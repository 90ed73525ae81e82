/*
 * Gson reply for the user's coupons. Its data holds a Picture banner (link and url) and a list of
 * Coupon entries with pricing, validity dates and type fields.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyCouponsResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public MyCoupon data;
	
	public class MyCoupon{
		@Expose
		@SerializedName("picture")
		public Picture picture;
		
		@Expose
		@SerializedName("coupons")
		public ArrayList<Coupon> coupons;
	}
	
	public class Picture{
		@Expose
		@SerializedName("link")
		public String link;
		
		@Expose
		@SerializedName("url")
		public String url;
	}
	
	public class Coupon{
		@Expose
		@SerializedName("preferential_type")
		public int preferential_type;
		
		@Expose
		@SerializedName("use_url")
		public String use_url;
		
		@Expose
		@SerializedName("create_time")
		public String create_time;
		
		/**
		 * Filled from the JSON key use_money, not activity_price, so a server-side rename must
		 * change the annotation rather than the field.
		 */
		@Expose
		@SerializedName("use_money")
		public int activity_price;
		
		@Expose
		@SerializedName("price")
		public String price;
		
		@Expose
		@SerializedName("status")
		public int status;
		
		@Expose
		@SerializedName("discount")
		public float discount;
	
		@Expose
		@SerializedName("title")
		public String title;
		
		@Expose
		@SerializedName("count")
		public int count;
		
		@Expose
		@SerializedName("type")
		public int type;
		
		@Expose
		@SerializedName("type_name")
		public String type_name;
		
		@Expose
		@SerializedName("sub_title")
		public String sub_title;
		
		@Expose
		@SerializedName("end_date")
		public String end_date;
		
		@Expose
		@SerializedName("start_date")
		public String start_date;
		
		@Expose
		@SerializedName("id")
		public String id;
		
		public boolean isOpen = false;
		
		
	}
}
