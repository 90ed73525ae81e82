/*
 * Serializable leaf of the category tree, holding a name and an id; Product.children also reuses
 * it.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductsTypeChild implements Serializable{

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("id")
	public String id;
}
