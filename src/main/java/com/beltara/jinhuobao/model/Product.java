/*
 * Serializable product model shared by the order, product-list and scan replies, mapping product
 * JSON keys through Gson. It nests lists of ProductsTypeChild and SubProduct, and those classes
 * must also be Serializable for a Product to go through Java serialization.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable{
	@Expose
	@SerializedName("specification")
	public String specification;
	
	@Expose
	@SerializedName("name")
	public String name;
	
	@Expose
	@SerializedName("unit")
	public String unit;
	
	@Expose
	@SerializedName("product_brand_name")
	public String product_brand_name;
	
	@Expose
	@SerializedName("id")
	public String id;
	
	@Expose
	@SerializedName("image")
	public String image;
	
	@Expose
	@SerializedName("quantity")
	public int quantity;
	
	@Expose
	@SerializedName("corner_mark")
	public String corner_mark;
	
	@Expose
	@SerializedName("product_type")
	public int product_type;
	
	@Expose
	@SerializedName("replenishment")
	public boolean replenishment;
	
	@Expose
	@SerializedName("stock")
	public String stock;
	
	@Expose
	@SerializedName("min_buy_count")
	public int min_buy_count;
	
	@Expose
	@SerializedName("type")
	public int type;
	
	/**
	 * Prices here (product_price, price and original_price) are strings, so parse them before
	 * comparing or summing.
	 */
	@Expose
	@SerializedName("product_price")
	public String product_price;
	
	@Expose
	@SerializedName("off_the_shelf")
	public boolean off_the_shelf;
	
	@Expose
	@SerializedName("third_type")
	public int third_type;
	
	@Expose
	@SerializedName("image_url")
	public String image_url;
	
	@Expose
	@SerializedName("price")
	public String price;
	
	/**
	 * Sale limits and min_buy_count read 0 when the reply omits them, so a 0 cannot be told apart
	 * from a missing limit.
	 */
	@Expose
	@SerializedName("max_sale_amount_day")
	public int max_sale_amount_day;
	
	@Expose
	@SerializedName("cover")
	public String cover;
	
	@Expose
	@SerializedName("max_sale_amount")
	public int max_sale_amount;
	
	@Expose
	@SerializedName("children")
	public ArrayList<ProductsTypeChild> children;

	@Expose
	@SerializedName("sub_products")
	public ArrayList<SubProduct> sub_products;

	@Expose
	@SerializedName("original_price")
	public String original_price;

	@Expose
	@SerializedName("shelflife")
	public int shelflife;

	@Expose
	@SerializedName("create_time")
	public String create_time;

	@Expose
	@SerializedName("cart_num")
	public int cart_num;
	
	/**
	 * isRecommend and isOOS have no Gson annotations; they are client-side flags that default to
	 * false.
	 */
	public boolean isRecommend;
	public boolean isOOS;
}
