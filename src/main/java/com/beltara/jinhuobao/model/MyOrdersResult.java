/*
 * Gson reply listing the user's orders. Its data is a list of MyOrder, each with money, company,
 * status text, counts, a product list, codes and a cancel status.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyOrdersResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public ArrayList<MyOrder> data;
	
	public class MyOrder{
		
		@Expose
		@SerializedName("money")
		public String money;

		@Expose
		@SerializedName("company_name")
		public String company_name;

		@Expose
		@SerializedName("status_show")
		public String status_show;
		
		@Expose
		@SerializedName("rand_num")
		public String rand_num;
		
		@Expose
		@SerializedName("products_count")
		public int products_count;
		
		/**
		 * has_score reads false and cancel_status reads 0 when the reply leaves them out.
		 */
		@Expose
		@SerializedName("has_score")
		public boolean has_score;
		
		@Expose
		@SerializedName("receive_time")
		public String receive_time;
		
		/**
		 * Reuses the shared Product model, so these entries map the same way as in product
		 * listings.
		 */
		@Expose
		@SerializedName("products")
		public ArrayList<Product> products;
		
		@Expose
		@SerializedName("giveaway")
		public String giveaway;
		
		@Expose
		@SerializedName("code")
		public String code;
		
		@Expose
		@SerializedName("cancel_status")
		public int cancel_status;
	}
	
}
