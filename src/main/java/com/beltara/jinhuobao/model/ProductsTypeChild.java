package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;

/**
 * The same child type also appears in Product.children.
 */
public class ProductsTypeChild implements Serializable{

	@a_2
	@c(a = "name")
	public String name;

	@a_2
	@c(a = "id")
	public String id;
}
