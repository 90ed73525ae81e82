package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Does not extend DefaultResult; it carries its own error_code.
 */
public class ProductsResult implements Serializable{
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "error_code")
	public String error_code;
	
	@a_2
	@c(a = "data")
	public Products data;
	
	public class Products{
		@a_2
		@c(a = "products")
		public ArrayList<Product> products;
		
		/**
		 * Both paging fields are primitive ints and read 0 when never set.
		 */
		@a_2
		@c(a = "current_page")
		public int current_page;
		
		@a_2
		@c(a = "total_pages")
		public int total_pages;
	}
}
