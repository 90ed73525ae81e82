/*
 * Gson-mapped reply to order creation, carrying a message, a status and an order group id, all as
 * strings.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateOrderResult {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("status")
	public String status;
	
	@Expose
	@SerializedName("order_group_id")
	public String order_group_id;
}
