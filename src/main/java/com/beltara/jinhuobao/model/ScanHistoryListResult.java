/*
 * Common reply extended with a data list of Product entries.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScanHistoryListResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public ArrayList<Product> data;
}
