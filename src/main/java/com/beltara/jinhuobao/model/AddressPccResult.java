/*
 * Response holding a region tree read from nested JSON. data.provinces lists provinces, each
 * province holds cities, and each city holds counties, with only a name at every level.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressPccResult extends DefaultResult {

    @Expose
    @SerializedName("data")
    public AddressPcc data;

    /**
     * These classes are inner, not static, so code that constructs one directly needs an
     * AddressPccResult instance.
     */
    public class City {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("counties")
        public ArrayList<County> counties;
    }

    public class County {
        @Expose
        @SerializedName("name")
        public String name;
    }

    public class Province {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("cities")
        public ArrayList<City> cities;
    }

    public class AddressPcc {
        @Expose
        @SerializedName("provinces")
        public ArrayList<Province> provinces;
    }
}
