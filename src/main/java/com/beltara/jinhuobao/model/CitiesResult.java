/*
 * City list response. data is a JSON array of cities, each with an id, a name, a company_id and
 * its counties.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CitiesResult extends DefaultResult {
    @Expose
    @SerializedName("data")
    public ArrayList<City> data;

    public class City {
        @Expose
        @SerializedName("city_id")
        public String city_id;

        @Expose
        @SerializedName("city_name")
        public String city_name;

        @Expose
        @SerializedName("company_id")
        public String company_id;

        @Expose
        @SerializedName("counties")
        public ArrayList<County> counties;
    }

    public class County {
        @Expose
        @SerializedName("county_id")
        public String county_id;

        /**
         * The field and its JSON key are both count_name. Changing the annotation value alone
         * would stop the value from being read.
         */
        @Expose
        @SerializedName("count_name")
        public String count_name;
    }
}
