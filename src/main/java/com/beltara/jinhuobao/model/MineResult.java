/*
 * Serializable Gson reply for the user's profile; its data holds a phone number, level name,
 * numeric level and a verified flag.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MineResult implements Serializable{
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public UserInfo data;

	/**
	 * An inner class keeps a reference to its enclosing MineResult, so both must be Serializable
	 * for Java serialization to succeed.
	 */
	public class UserInfo implements Serializable{
		@Expose
		@SerializedName("phone")
		public String phone;
		
		@Expose
		@SerializedName("level_name")
		public String level_name;
		
		@Expose
		@SerializedName("user_level")
		public int user_level;
		
		@Expose
		@SerializedName("is_verified")
		public boolean is_verified;
	}
	
	/**
	 * Wraps a product_brands list of ProductBrand, which is also Serializable.
	 */
	public class ProductBrands implements Serializable{
		@Expose
		@SerializedName("product_brands")
		public ArrayList<ProductBrand> product_brands;
	}
}
