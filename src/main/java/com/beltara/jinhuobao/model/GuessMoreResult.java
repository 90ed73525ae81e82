package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Its elements share the HomeProduct shape used by home page floors, so changing HomeProduct
 * changes this list too.
 */
public class GuessMoreResult extends DefaultResult{
	@a_2
	@c(a = "data")
	public ArrayList<HomePageResult.HomeProduct> data;
}
