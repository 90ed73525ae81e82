package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Does not extend DefaultResult.
 */
public class OrderInfoResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public OrderInfo data;
	
	public class OrderInfo{
		
		@a_2
		@c(a = "address")
		public Address address;
		
		/**
		 * A float here, but a String in MallResult.MallInfo.
		 */
		@a_2
		@c(a = "cash_voulme")
		public float cash_voulme;

		@a_2
		@c(a = "orders")
		public ArrayList<Order> orders;
		
		@a_2
		@c(a = "invitation_need")
		public boolean invitation_need;
	}
	
	/**
	 * One order in the checkout data.
	 */
	public class Order{
		@a_2
		@c(a = "products")
		public ArrayList<Product> products;
		
		@a_2
		@c(a = "company")
		public String company;

		@a_2
		@c(a = "id")
		public String id;

		@a_2
		@c(a = "money")
		public String money;
		
		@a_2
		@c(a = "integral")
		public int integral;
		
		@a_2
		@c(a = "costitem")
		public String costitem;
		
		@a_2
		@c(a = "third_type")
		public int third_type;
		
		@a_2
		@c(a = "giveaway")
		public String giveaway;
		
		/**
		 * The fields from here on carry no tag; DeliveryTime starts at 0 and DeliveryDate at an
		 * empty string.
		 */
		public int DeliveryTime;
		public String DeliveryDate = "";
		/**
		 * Coupon here is the package-level type, since this class nests no Coupon of its own;
		 * these three start null.
		 */
		public Coupon basic;
		public Coupon coupon;
		public Coupon cash;
	}
}
