/*
 * Gson reply for shipment tracking. Its data holds a Logistic summary whose logistics list
 * contains Log entries, each a pair of time and content.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LogisticsResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public Logistic data;
	
	public class Logistic{
		
		/**
		 * Null when the key is absent, so code that iterates this list needs a null check.
		 */
		@Expose
		@SerializedName("logistics")
		public ArrayList<Log> logistics;

		@Expose
		@SerializedName("cover")
		public String cover;
		
		/**
		 * Nested under data and separate from the reply's own top-level status field.
		 */
		@Expose
		@SerializedName("status")
		public String status;
	
		@Expose
		@SerializedName("code")
		public String code;
		
		@Expose
		@SerializedName("mobile")
		public String mobile;
	}
	
	public class Log{
		
		@Expose
		@SerializedName("time")
		public String time;

		@Expose
		@SerializedName("content")
		public String content;
	}
	
}
