/*
 * Gson reply for product listings. Its data holds a page of Product entries with current_page and
 * total_pages for paging, and error_code sits beside message and status.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsResult implements Serializable{
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("error_code")
	public String error_code;
	
	@Expose
	@SerializedName("data")
	public Products data;
	
	public class Products{
		@Expose
		@SerializedName("products")
		public ArrayList<Product> products;
		
		@Expose
		@SerializedName("current_page")
		public int current_page;
		
		@Expose
		@SerializedName("total_pages")
		public int total_pages;
	}
}
