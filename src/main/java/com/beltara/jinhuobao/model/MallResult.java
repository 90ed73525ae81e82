/*
 * Common reply extended with mall data: a cash_voulme string and an integral count.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MallResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public MallInfo data;
	
	public class MallInfo{
		@Expose
		@SerializedName("cash_voulme")
		public String cash_voulme;
		
		@Expose
		@SerializedName("integral")
		public int integral;
	}
}
