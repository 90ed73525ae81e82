/*
 * Serializable product category: an id, a name and a list of ProductsTypeChild subcategories, each
 * with its own name and id.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsType implements Serializable{
	@Expose
	@SerializedName("id")
	public String id;
	
	@Expose
	@SerializedName("name")
	public String name;
	
	@Expose
	@SerializedName("children")
	public ArrayList<ProductsTypeChild> children;
}
