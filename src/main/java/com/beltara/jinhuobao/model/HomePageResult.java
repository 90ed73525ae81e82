/*
 * Maps the home page reply as nested Gson objects. The JSON floors array becomes data, a list of
 * FloorInfo; each floor holds FloorItem entries, and each item may list HomeProduct entries.
 * Counts and the is_limit_buy flag sit beside the floors, and message and status come from
 * DefaultResult. GuessMoreResult also uses HomeProduct, so changes to it affect that reply too.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomePageResult extends DefaultResult{
	/**
	 * The JSON key is floors, not data, so renaming this field does not change the mapping.
	 */
	@Expose
	@SerializedName("floors")
	public ArrayList<FloorInfo> data;
	
	/**
	 * These counts stay 0, and is_limit_buy stays false, when the reply omits them.
	 */
	@Expose
	@SerializedName("dating_coupons_num")
	public int dating_coupons_num;
	
	@Expose
	@SerializedName("unread_notices_num")
	public int unread_notices_num;
	
	@Expose
	@SerializedName("is_limit_buy")
	public boolean is_limit_buy;
	
	public class FloorInfo{
		@Expose
		@SerializedName("id")
		public String id;
		
		@Expose
		@SerializedName("floor_layout_type")
		public int floor_layout_type;
	
		@Expose
		@SerializedName("floor_items")
		public ArrayList<FloorItem> floor_items;
		
		@Expose
		@SerializedName("squareworkshop")
		public int squareworkshop;
	}
	
	public class FloorItem{
		@Expose
		@SerializedName("activity_beign_time")
		public String activity_beign_time;
		
		@Expose
		@SerializedName("activity_end_time")
		public String activity_end_time;
		
		@Expose
		@SerializedName("buy_status")
		public String buy_status;
	
		@Expose
		@SerializedName("sub_title")
		public String sub_title;
		
		@Expose
		@SerializedName("image")
		public String image;
		
		@Expose
		@SerializedName("href")
		public String href;
		
		@Expose
		@SerializedName("title")
		public String title;
		
		@Expose
		@SerializedName("products")
		public ArrayList<HomeProduct> products;
		
		@Expose
		@SerializedName("next_activity_beign_time")
		public String next_activity_beign_time;
	}
	
	public class HomeProduct{
		@Expose
		@SerializedName("min_buy_count")
		public int min_buy_count;
		
		@Expose
		@SerializedName("list_attrs_json")
		public String list_attrs_json;
		
		@Expose
		@SerializedName("id")
		public String id;
		
		@Expose
		@SerializedName("product_price")
		public String product_price;
		
		@Expose
		@SerializedName("product_image")
		public String product_image;
		
		@Expose
		@SerializedName("unit")
		public String unit;
		
		@Expose
		@SerializedName("name")
		public String name;
		
		@Expose
		@SerializedName("corner_mark")
		public String corner_mark;
	
		@Expose
		@SerializedName("cart_num")
		public int cart_num;
	}
}
