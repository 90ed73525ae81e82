/*
 * Gson reply for one order's detail. Its data holds an OrderDetail with amounts, company, receiver
 * and shipping details, timestamps, status and a product list.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetailResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public OrderDetail data;
	
	public class OrderDetail{
		
		/**
		 * Amounts such as coupon_price, cash_volume and money arrive as strings and must be parsed
		 * before any arithmetic.
		 */
		@Expose
		@SerializedName("coupon_price")
		public String coupon_price;
		
		@Expose
		@SerializedName("cash_volume")
		public String cash_volume;

		@Expose
		@SerializedName("company_name")
		public String company_name;
		
		@Expose
		@SerializedName("receive_time")
		public String receive_time;

		@Expose
		@SerializedName("money")
		public String money;
		/**
		 * This message sits inside data and is separate from the reply's own top-level message.
		 */
		@Expose
		@SerializedName("message")
		public String message;
		
		@Expose
		@SerializedName("rand_num")
		public String rand_num;
		
		@Expose
		@SerializedName("code")
		public String code;
		
		@Expose
		@SerializedName("address")
		public String address;
	
		@Expose
		@SerializedName("status_show")
		public String status_show;
		
		@Expose
		@SerializedName("ship_name")
		public String ship_name;
		
		@Expose
		@SerializedName("giveaway")
		public String giveaway;
		
		@Expose
		@SerializedName("submit_time")
		public String submit_time;
		
		@Expose
		@SerializedName("ship_tel")
		public String ship_tel;
		
		@Expose
		@SerializedName("products_count")
		public int products_count;
		
		@Expose
		@SerializedName("products")
		public ArrayList<Product> products;
		
		/**
		 * status is an int here, status_show holds the display text, and the outer reply's status
		 * is a string.
		 */
		@Expose
		@SerializedName("status")
		public int status;
		
		@Expose
		@SerializedName("pay_time")
		public String pay_time;
		
		/**
		 * cancel_status is a String here but an int in MyOrdersResult.MyOrder, so code shared
		 * between the two must convert it.
		 */
		@Expose
		@SerializedName("cancel_status")
		public String cancel_status;
		
		@Expose
		@SerializedName("cost_item")
		public String cost_item;
		
		@Expose
		@SerializedName("has_score")
		public boolean has_score;
	}
}
