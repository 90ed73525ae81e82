/*
 * Serializable Gson reply for open-screen ads. Its data, an AD object, holds a list of OpenScreens
 * entries, each with a title and a picture.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NewAdResult implements Serializable{
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("data")
	public AD data;
	
	/**
	 * Each nested class must be Serializable for a NewAdResult with data set to go through Java
	 * serialization.
	 */
	public class AD implements Serializable{
		@Expose
		@SerializedName("open_screens")
		public ArrayList<OpenScreens> open_screens;
	}
	
	public class OpenScreens implements Serializable{
		@Expose
		@SerializedName("title")
		public String title;
		
		@Expose
		@SerializedName("picture")
		public String picture;
	}
}
