/*
 * Cart activity response. data.carts_group lists groups keyed by company_id, and each group holds
 * activities_top entries with an int type and two string values. status, error_code and message
 * are declared here directly rather than inherited.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartsActivityResult {
    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("error_code")
    public String error_code;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public CartsActivity data;

    public class CartsActivity {
        @Expose
        @SerializedName("carts_group")
        public ArrayList<CartsGroup> carts_group;
    }

    public class CartsGroup {
        @Expose
        @SerializedName("company_id")
        public String company_id;

        @Expose
        @SerializedName("activities_top")
        public ArrayList<ActivityTop> activities_top;
    }

    public class ActivityTop {
        @Expose
        @SerializedName("type")
        public int type;

        /**
         * activity_price and activity_product stay strings, so callers must parse any number in
         * them themselves.
         */
        @Expose
        @SerializedName("activity_price")
        public String activity_price;

        @Expose
        @SerializedName("activity_product")
        public String activity_product;
    }
}
