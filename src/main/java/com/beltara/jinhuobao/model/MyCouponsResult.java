package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Does not extend DefaultResult.
 */
public class MyCouponsResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public MyCoupon data;
	
	/**
	 * Holds both the picture and the coupon list, so either can be null on its own.
	 */
	public class MyCoupon{
		@a_2
		@c(a = "picture")
		public Picture picture;
		
		@a_2
		@c(a = "coupons")
		public ArrayList<Coupon> coupons;
	}
	
	public class Picture{
		@a_2
		@c(a = "link")
		public String link;
		
		@a_2
		@c(a = "url")
		public String url;
	}
	
	/**
	 * Inside this class the name Coupon means this nested type, not the package-level Coupon.
	 */
	public class Coupon{
		@a_2
		@c(a = "preferential_type")
		public int preferential_type;
		
		@a_2
		@c(a = "use_url")
		public String use_url;
		
		@a_2
		@c(a = "create_time")
		public String create_time;
		
		/**
		 * The tag reads "use_money" while the field is named activity_price; keep this pairing
		 * when renaming either.
		 */
		@a_2
		@c(a = "use_money")
		public int activity_price;
		
		@a_2
		@c(a = "price")
		public String price;
		
		@a_2
		@c(a = "status")
		public int status;
		
		/**
		 * A float, unlike the String prices in the same class.
		 */
		@a_2
		@c(a = "discount")
		public float discount;
	
		@a_2
		@c(a = "title")
		public String title;
		
		@a_2
		@c(a = "count")
		public int count;
		
		@a_2
		@c(a = "type")
		public int type;
		
		@a_2
		@c(a = "type_name")
		public String type_name;
		
		@a_2
		@c(a = "sub_title")
		public String sub_title;
		
		@a_2
		@c(a = "end_date")
		public String end_date;
		
		@a_2
		@c(a = "start_date")
		public String start_date;
		
		@a_2
		@c(a = "id")
		public String id;
		
		/**
		 * Carries no tag and starts false; it holds local state only.
		 */
		public boolean isOpen = false;
		
		
	}
}
