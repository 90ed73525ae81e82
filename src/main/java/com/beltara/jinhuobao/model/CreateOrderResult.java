package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Does not extend DefaultResult, so it declares message and status itself and has no cart_for_nav,
 * number or content.
 */
public class CreateOrderResult {
	@a_2
	@c(a = "message")
	public String message;

	@a_2
	@c(a = "status")
	public String status;
	
	@a_2
	@c(a = "order_group_id")
	public String order_group_id;
}
