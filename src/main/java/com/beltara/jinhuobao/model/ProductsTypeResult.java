/*
 * Serializable Gson reply carrying message, status, error_code and a data list of ProductsType
 * categories.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsTypeResult implements Serializable{
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("error_code")
	public String error_code;
	
	/**
	 * Null when the reply has no data key.
	 */
	@Expose
	@SerializedName("data")
	public ArrayList<ProductsType> data;
}
