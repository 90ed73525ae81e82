/*
 * Serializable reply for a scanned code. Its data holds products and recommends lists of Product,
 * with begin_time and link at the top level.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanProdResult extends DefaultResult implements Serializable{
	
	@Expose
	@SerializedName("data")
	public ScanProd data;

	@Expose
	@SerializedName("begin_time")
	public String begin_time;
	
	@Expose
	@SerializedName("link")
	public String link;
	
	/**
	 * Must stay Serializable, because this inner class is reachable from the Serializable outer
	 * object.
	 */
	public class ScanProd implements Serializable{
		@Expose
		@SerializedName("products")
		public ArrayList<Product> products;

		@Expose
		@SerializedName("recommends")
		public ArrayList<Product> recommends;
	}
}
