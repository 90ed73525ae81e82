/*
 * Each entry carries the company, city and county ids as strings plus the county's name, one JSON
 * object per county; the list stays null when position_infoes is missing.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The counties that the signed-in user's shops lie in.
 */
public class UserCountiesResult extends DefaultResult {
	@Expose
	@SerializedName("position_infoes")
	public ArrayList<UserCounty> position_infoes;

	public class UserCounty {
		@Expose
		@SerializedName("company_id")
		public String company_id;

		@Expose
		@SerializedName("city_id")
		public String city_id;

		@Expose
		@SerializedName("county_id")
		public String county_id;

		@Expose
		@SerializedName("county_name")
		public String county_name;
	}
}
