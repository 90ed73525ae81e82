package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Does not extend DefaultResult; data is a list of types directly.
 */
public class ProductsTypeResult implements Serializable{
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
	public ArrayList<ProductsType> data;
}
