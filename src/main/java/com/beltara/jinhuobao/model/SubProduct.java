/*
 * One package item as Gson reads it; number defaults to 0 when it is absent, while price is kept
 * as the string that was sent.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product inside a package product.
 */
public class SubProduct {
	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("number")
	public int number;

	@Expose
	@SerializedName("price")
	public String price;

	@Expose
	@SerializedName("unit")
	public String unit;
}
