package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Does not extend DefaultResult.
 */
public class NewAdResult implements Serializable{
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "data")
	public AD data;
	
	/**
	 * The list of open screens sits one level down, in data.open_screens.
	 */
	public class AD{
		@a_2
		@c(a = "open_screens")
		public ArrayList<OpenScreens> open_screens;
	}
	
	public class OpenScreens{
		@a_2
		@c(a = "title")
		public String title;
		
		@a_2
		@c(a = "picture")
		public String picture;
	}
}
