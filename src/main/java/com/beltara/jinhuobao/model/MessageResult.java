package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Notifications sit two levels down, in data.notifications.
 */
public class MessageResult extends DefaultResult{
	@a_2
	@c(a = "data")
	public Message data;

	/**
	 * Wraps the list one level rather than holding it directly.
	 */
	public class Message {
		
		@a_2
		@c(a = "notifications")
		public ArrayList<Notification> notifications;


	}
	
	public class Notification {
		@a_2
		@c(a = "create_time")
		public String create_time;
		
		@a_2
		@c(a = "link")
		public String link;

		@a_2
		@c(a = "content")
		public String content;
		
		@a_2
		@c(a = "type")
		public int type;
	}
}
