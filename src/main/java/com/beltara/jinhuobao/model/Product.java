package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shared by product lists, orders, scans and scan history.
 */
public class Product implements Serializable{
	@a_2
	@c(a = "specification")
	public String specification;
	
	@a_2
	@c(a = "name")
	public String name;
	
	@a_2
	@c(a = "unit")
	public String unit;
	
	@a_2
	@c(a = "product_brand_name")
	public String product_brand_name;
	
	@a_2
	@c(a = "id")
	public String id;
	
	@a_2
	@c(a = "image")
	public String image;
	
	@a_2
	@c(a = "quantity")
	public int quantity;
	
	@a_2
	@c(a = "corner_mark")
	public String corner_mark;
	
	@a_2
	@c(a = "product_type")
	public int product_type;
	
	@a_2
	@c(a = "replenishment")
	public boolean replenishment;
	
	/**
	 * The stock value is a String here, while the purchase limits below are ints.
	 */
	@a_2
	@c(a = "stock")
	public String stock;
	
	@a_2
	@c(a = "min_buy_count")
	public int min_buy_count;
	
	@a_2
	@c(a = "type")
	public int type;
	
	/**
	 * Prices are Strings, while quantity and min_buy_count are ints and stay 0 when never set.
	 */
	@a_2
	@c(a = "product_price")
	public String product_price;
	
	@a_2
	@c(a = "off_the_shelf")
	public boolean off_the_shelf;
	
	@a_2
	@c(a = "third_type")
	public int third_type;
	
	@a_2
	@c(a = "image_url")
	public String image_url;
	
	@a_2
	@c(a = "price")
	public String price;
	
	@a_2
	@c(a = "max_sale_amount_day")
	public int max_sale_amount_day;
	
	@a_2
	@c(a = "cover")
	public String cover;
	
	@a_2
	@c(a = "max_sale_amount")
	public int max_sale_amount;
	
	/**
	 * Holds ProductsTypeChild, which is itself Serializable, as this class needs.
	 */
	@a_2
	@c(a = "children")
	public ArrayList<ProductsTypeChild> children;

	@a_2
	@c(a = "sub_products")
	public ArrayList<SubProduct> sub_products;

	@a_2
	@c(a = "original_price")
	public String original_price;

	@a_2
	@c(a = "shelflife")
	public int shelflife;

	@a_2
	@c(a = "create_time")
	public String create_time;

	@a_2
	@c(a = "cart_num")
	public int cart_num;
	
	/**
	 * These two carry no tag and start false; they hold local flags only.
	 */
	public boolean isRecommend;
	public boolean isOOS;
}
