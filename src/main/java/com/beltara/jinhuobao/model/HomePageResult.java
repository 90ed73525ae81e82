package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * The list of floors sits in a field named data.
 */
public class HomePageResult extends DefaultResult{
	/**
	 * The tag reads "floors" while the field is named data; a rename of either must keep this
	 * pairing.
	 */
	@a_2
	@c(a = "floors")
	public ArrayList<FloorInfo> data;
	
	/**
	 * Counts are primitive ints and stay 0 when never set.
	 */
	@a_2
	@c(a = "dating_coupons_num")
	public int dating_coupons_num;
	
	@a_2
	@c(a = "unread_notices_num")
	public int unread_notices_num;
	
	@a_2
	@c(a = "is_limit_buy")
	public boolean is_limit_buy;
	
	/**
	 * One floor; floor_layout_type and squareworkshop are ints, so an unset value is 0.
	 */
	public class FloorInfo{
		@a_2
		@c(a = "id")
		public String id;
		
		@a_2
		@c(a = "floor_layout_type")
		public int floor_layout_type;
	
		@a_2
		@c(a = "floor_items")
		public ArrayList<FloorItem> floor_items;
		
		@a_2
		@c(a = "squareworkshop")
		public int squareworkshop;
	}
	
	/**
	 * The activity times are kept as plain strings; nothing here parses them.
	 */
	public class FloorItem{
		@a_2
		@c(a = "activity_beign_time")
		public String activity_beign_time;
		
		@a_2
		@c(a = "activity_end_time")
		public String activity_end_time;
		
		@a_2
		@c(a = "buy_status")
		public String buy_status;
	
		@a_2
		@c(a = "sub_title")
		public String sub_title;
		
		@a_2
		@c(a = "image")
		public String image;
		
		@a_2
		@c(a = "href")
		public String href;
		
		@a_2
		@c(a = "title")
		public String title;
		
		@a_2
		@c(a = "products")
		public ArrayList<HomeProduct> products;
		
		@a_2
		@c(a = "next_activity_beign_time")
		public String next_activity_beign_time;
	}
	
	/**
	 * Also used as the element type of GuessMoreResult.data.
	 */
	public class HomeProduct{
		@a_2
		@c(a = "min_buy_count")
		public int min_buy_count;
		
		@a_2
		@c(a = "list_attrs_json")
		public String list_attrs_json;
		
		@a_2
		@c(a = "id")
		public String id;
		
		@a_2
		@c(a = "product_price")
		public String product_price;
		
		@a_2
		@c(a = "product_image")
		public String product_image;
		
		@a_2
		@c(a = "unit")
		public String unit;
		
		@a_2
		@c(a = "name")
		public String name;
		
		@a_2
		@c(a = "corner_mark")
		public String corner_mark;
	
		/**
		 * A primitive int, so it is 0 for a product with no cart entry set.
		 */
		@a_2
		@c(a = "cart_num")
		public int cart_num;
	}
}
