/*
 * Common reply extended with a data list of SubOrderInfo entries, each giving a code, money and
 * company.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderSuccessResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public ArrayList<SubOrderInfo> data;
	
	public class SubOrderInfo{
		@Expose
		@SerializedName("code")
		public String code;
		
		@Expose
		@SerializedName("money")
		public String money;
		
		@Expose
		@SerializedName("company")
		public String company;
	}
}
