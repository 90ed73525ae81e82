/*
 * Gson maps the two JSON arrays named in the annotations onto these lists; a list stays null when
 * its key is missing from the answer.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Hot keywords and the user's own search history.
 */
public class SearchTagsResult extends DefaultResult {
	@Expose
	@SerializedName("hot_keyword_names")
	public ArrayList<String> hot_keyword_names;

	@Expose
	@SerializedName("keyword_search_histories")
	public ArrayList<String> keyword_search_histories;
}
