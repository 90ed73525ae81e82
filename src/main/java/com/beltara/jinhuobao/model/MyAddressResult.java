/*
 * Common reply extended with a data list of Address entries.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyAddressResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public ArrayList<Address> data;
}
