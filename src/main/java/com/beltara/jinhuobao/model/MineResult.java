package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Does not extend DefaultResult.
 */
public class MineResult implements Serializable{
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public UserInfo data;

	public class UserInfo {
		@a_2
		@c(a = "phone")
		public String phone;
		
		@a_2
		@c(a = "level_name")
		public String level_name;
		
		@a_2
		@c(a = "user_level")
		public int user_level;
		
		@a_2
		@c(a = "is_verified")
		public boolean is_verified;
	}
	
	public class ProductBrands{
		@a_2
		@c(a = "product_brands")
		public ArrayList<ProductBrand> product_brands;
	}
}
