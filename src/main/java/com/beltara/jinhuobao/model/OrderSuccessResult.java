package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Here data is a list, one entry per sub-order.
 */
public class OrderSuccessResult extends DefaultResult{
	@a_2
	@c(a = "data")
	public ArrayList<SubOrderInfo> data;
	
	public class SubOrderInfo{
		@a_2
		@c(a = "code")
		public String code;
		
		@a_2
		@c(a = "money")
		public String money;
		
		@a_2
		@c(a = "company")
		public String company;
	}
}
