package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Does not extend DefaultResult.
 */
public class LogisticsResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public Logistic data;
	
	public class Logistic{
		
		@a_2
		@c(a = "logistics")
		public ArrayList<Log> logistics;

		@a_2
		@c(a = "cover")
		public String cover;
		
		/**
		 * This status belongs to the logistics data and is separate from the result's own status.
		 */
		@a_2
		@c(a = "status")
		public String status;
	
		@a_2
		@c(a = "code")
		public String code;
		
		@a_2
		@c(a = "mobile")
		public String mobile;
	}
	
	public class Log{
		
		@a_2
		@c(a = "time")
		public String time;

		@a_2
		@c(a = "content")
		public String content;
	}
	
}
