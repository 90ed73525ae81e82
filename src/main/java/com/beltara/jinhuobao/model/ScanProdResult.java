package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * begin_time and link sit beside data at the top level, not inside it.
 */
public class ScanProdResult extends DefaultResult implements Serializable{
	
	@a_2
	@c(a = "data")
	public ScanProd data;

	/**
	 * Kept as a plain string; nothing here parses it.
	 */
	@a_2
	@c(a = "begin_time")
	public String begin_time;
	
	@a_2
	@c(a = "link")
	public String link;
	
	/**
	 * Must stay Serializable, because the Serializable outer result holds one in data.
	 */
	public class ScanProd implements Serializable{
		@a_2
		@c(a = "products")
		public ArrayList<Product> products;

		@a_2
		@c(a = "recommends")
		public ArrayList<Product> recommends;
	}
}
