package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Here data is a list of products directly.
 */
public class ScanHistoryListResult extends DefaultResult{
	@a_2
	@c(a = "data")
	public ArrayList<Product> data;
}
