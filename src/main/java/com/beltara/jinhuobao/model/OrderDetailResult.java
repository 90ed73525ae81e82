package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Does not extend DefaultResult.
 */
public class OrderDetailResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public OrderDetail data;
	
	public class OrderDetail{
		
		@a_2
		@c(a = "coupon_price")
		public String coupon_price;
		
		/**
		 * Spelled "cash_volume" here but "cash_voulme" in MallResult and OrderInfoResult; each tag
		 * must stay as written.
		 */
		@a_2
		@c(a = "cash_volume")
		public String cash_volume;

		@a_2
		@c(a = "company_name")
		public String company_name;
		
		@a_2
		@c(a = "receive_time")
		public String receive_time;

		@a_2
		@c(a = "money")
		public String money;
		@a_2
		@c(a = "message")
		public String message;
		
		@a_2
		@c(a = "rand_num")
		public String rand_num;
		
		@a_2
		@c(a = "code")
		public String code;
		
		@a_2
		@c(a = "address")
		public String address;
	
		@a_2
		@c(a = "status_show")
		public String status_show;
		
		@a_2
		@c(a = "ship_name")
		public String ship_name;
		
		@a_2
		@c(a = "giveaway")
		public String giveaway;
		
		@a_2
		@c(a = "submit_time")
		public String submit_time;
		
		@a_2
		@c(a = "ship_tel")
		public String ship_tel;
		
		@a_2
		@c(a = "products_count")
		public int products_count;
		
		@a_2
		@c(a = "products")
		public ArrayList<Product> products;
		
		/**
		 * This status is an int, while the result's top-level status is a String.
		 */
		@a_2
		@c(a = "status")
		public int status;
		
		@a_2
		@c(a = "pay_time")
		public String pay_time;
		
		/**
		 * A String here, but an int in MyOrdersResult.MyOrder.
		 */
		@a_2
		@c(a = "cancel_status")
		public String cancel_status;
		
		@a_2
		@c(a = "cost_item")
		public String cost_item;
		
		@a_2
		@c(a = "has_score")
		public boolean has_score;
	}
}
