/*
 * Extends the common reply with a data list that reuses the HomeProduct shape from HomePageResult.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuessMoreResult extends DefaultResult{
	@Expose
	@SerializedName("data")
	public ArrayList<HomePageResult.HomeProduct> data;
}
