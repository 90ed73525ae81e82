package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Both fields are Strings, including id.
 */
public class ProductBrand implements Serializable{
	@a_2
	@c(a = "id")
	public String id;
	
	@a_2
	@c(a = "product_brand")
	public String product_brand;
}
