package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Common base for results that extend it; subclasses inherit message, status and the three extra
 * fields below.
 */
public class DefaultResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	/**
	 * A primitive int, so it reads 0 rather than null when never set.
	 */
	@a_2
	@c(a = "cart_for_nav")
	public int cart_for_nav;
	
	@a_2
	@c(a = "number")
	public String number;
	
	@a_2
	@c(a = "content")
	public String content;
}
