package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Each type holds its own list of child types.
 */
public class ProductsType implements Serializable{
	@a_2
	@c(a = "id")
	public String id;
	
	@a_2
	@c(a = "name")
	public String name;
	
	@a_2
	@c(a = "children")
	public ArrayList<ProductsTypeChild> children;
}
