/*
 * Gson reply for notifications. Its data wraps a notifications list, and each entry holds a time,
 * a link, content and an int type.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public Message data;

	public class Message {
		
		@Expose
		@SerializedName("notifications")
		public ArrayList<Notification> notifications;


	}
	
	public class Notification {
		@Expose
		@SerializedName("create_time")
		public String create_time;
		
		@Expose
		@SerializedName("link")
		public String link;

		@Expose
		@SerializedName("content")
		public String content;
		
		/**
		 * Reads as 0 when the key is missing, because it is an int.
		 */
		@Expose
		@SerializedName("type")
		public int type;
	}
}
