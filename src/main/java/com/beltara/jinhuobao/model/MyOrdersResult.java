package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Does not extend DefaultResult; data is a list of orders directly.
 */
public class MyOrdersResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	/**
	 * Each order lists its own products.
	 */
	@a_2
	@c(a = "data")
	public ArrayList<MyOrder> data;
	
	public class MyOrder{
		
		@a_2
		@c(a = "money")
		public String money;

		@a_2
		@c(a = "company_name")
		public String company_name;

		@a_2
		@c(a = "status_show")
		public String status_show;
		
		@a_2
		@c(a = "rand_num")
		public String rand_num;
		
		@a_2
		@c(a = "products_count")
		public int products_count;
		
		@a_2
		@c(a = "has_score")
		public boolean has_score;
		
		@a_2
		@c(a = "receive_time")
		public String receive_time;
		
		@a_2
		@c(a = "products")
		public ArrayList<Product> products;
		
		@a_2
		@c(a = "giveaway")
		public String giveaway;
		
		@a_2
		@c(a = "code")
		public String code;
		
		/**
		 * An int here, but a String in OrderDetailResult.OrderDetail.
		 */
		@a_2
		@c(a = "cancel_status")
		public int cancel_status;
	}
	
}
