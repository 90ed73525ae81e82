/*
 * Serializable Gson pair of a brand id and its product_brand name, listed by
 * MineResult.ProductBrands.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductBrand implements Serializable{
	@Expose
	@SerializedName("id")
	public String id;
	
	@Expose
	@SerializedName("product_brand")
	public String product_brand;
}
