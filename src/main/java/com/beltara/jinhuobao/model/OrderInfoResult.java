/*
 * Gson reply for order confirmation. Its data holds the delivery address, a cash_voulme float, an
 * invitation_need flag and a list of Order groups, each with products, company, money, integral
 * and giveaway.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderInfoResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public OrderInfo data;
	
	public class OrderInfo{
		
		@Expose
		@SerializedName("address")
		public Address address;
		
		@Expose
		@SerializedName("cash_voulme")
		public float cash_voulme;

		@Expose
		@SerializedName("orders")
		public ArrayList<Order> orders;
		
		@Expose
		@SerializedName("invitation_need")
		public boolean invitation_need;
	}
	
	public class Order{
		@Expose
		@SerializedName("products")
		public ArrayList<Product> products;
		
		@Expose
		@SerializedName("company")
		public String company;

		@Expose
		@SerializedName("id")
		public String id;

		@Expose
		@SerializedName("money")
		public String money;
		
		@Expose
		@SerializedName("integral")
		public int integral;
		
		@Expose
		@SerializedName("costitem")
		public String costitem;
		
		@Expose
		@SerializedName("third_type")
		public int third_type;
		
		@Expose
		@SerializedName("giveaway")
		public String giveaway;
		
		public int DeliveryTime;
		public String DeliveryDate = "";
		public Coupon basic;
		public Coupon coupon;
		public Coupon cash;
	}
}
