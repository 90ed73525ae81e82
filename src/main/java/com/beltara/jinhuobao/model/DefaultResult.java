/*
 * Common Gson reply fields (message, status, cart_for_nav, number and content) that many result
 * classes in this package inherit.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	/**
	 * Stays 0 when the reply omits the key, because it is an int.
	 */
	@Expose
	@SerializedName("cart_for_nav")
	public int cart_for_nav;
	
	@Expose
	@SerializedName("number")
	public String number;
	
	@Expose
	@SerializedName("content")
	public String content;
}
