/*
 * Request data for creating orders: an auth token and a list that starts empty.
 */
package com.beltara.jinhuobao.model;

import java.util.ArrayList;

public class CreateOrderParams {
	public String auth_token;
	public ArrayList<CreateOrder> list = new ArrayList<CreateOrder>();	
}
