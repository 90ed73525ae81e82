package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class MallResult extends DefaultResult{
	@a_2
	@c(a = "data")
	public MallInfo data;
	
	/**
	 * cash_voulme is a String here but a float in OrderInfoResult.OrderInfo; integral is an int.
	 */
	public class MallInfo{
		@a_2
		@c(a = "cash_voulme")
		public String cash_voulme;
		
		@a_2
		@c(a = "integral")
		public int integral;
	}
}
