/*
 * Cart contents response. data carries a total cart_price and carts_group. Each group is keyed by
 * company_id and holds a title, activity texts, activities_top summaries, deliver_sku and
 * deliver_money values, and its Carts lines. Prices and stock arrive as strings. All nested
 * classes are inner, so code creating one needs a CartsResult instance.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartsResult {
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
    public CartsData data;

    public class CartsData {
        @Expose
        @SerializedName("cart_price")
        public String cart_price;

        @Expose
        @SerializedName("carts_group")
        public ArrayList<CartGroup> carts_group;
    }

    public class CartGroup {
        @Expose
        @SerializedName("company_id")
        public String company_id;

        @Expose
        @SerializedName("group_title")
        public String group_title;

        /**
         * activities is a plain list of strings, separate from the structured activities_top
         * entries below.
         */
        @Expose
        @SerializedName("activities")
        public ArrayList<String> activities;

        @Expose
        @SerializedName("activities_top")
        public ArrayList<CartsActivity> activities_top;

        @Expose
        @SerializedName("cart_price_little")
        public String cart_price_little;

        @Expose
        @SerializedName("deliver_sku")
        public int deliver_sku;

        @Expose
        @SerializedName("deliver_money")
        public int deliver_money;

        @Expose
        @SerializedName("carts")
        public ArrayList<Carts> carts;

        @Expose
        @SerializedName("third_type")
        public int third_type;
    }

    /**
     * Uses the same three keys as ActivityTop in CartsActivityResult but is a separate class, so
     * an edit to one does not carry over to the other.
     */
    public class CartsActivity {
        @Expose
        @SerializedName("type")
        public int type;

        @Expose
        @SerializedName("activity_price")
        public String activity_price;

        @Expose
        @SerializedName("activity_product")
        public String activity_product;
    }

    public class Carts {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("product_id")
        public String product_id;

        @Expose
        @SerializedName("product_name")
        public String product_name;

        @Expose
        @SerializedName("product_type")
        public int product_type;

        @Expose
        @SerializedName("product_img")
        public String product_img;

        @Expose
        @SerializedName("product_price")
        public String product_price;

        /**
         * Stock comes in as a string, while min_buy_count and max_sale_amount below are ints.
         */
        @Expose
        @SerializedName("product_stock")
        public String product_stock;

        @Expose
        @SerializedName("product_specification")
        public String product_specification;

        @Expose
        @SerializedName("product_unit")
        public String product_unit;

        @Expose
        @SerializedName("number")
        public int number;

        @Expose
        @SerializedName("corner_mark")
        public String corner_mark;

        @Expose
        @SerializedName("is_checked")
        public boolean is_checked;

        @Expose
        @SerializedName("off_the_shelf")
        public boolean off_the_shelf;

        @Expose
        @SerializedName("sub_products")
        public ArrayList<SubProduct> sub_products;

        @Expose
        @SerializedName("min_buy_count")
        public int min_buy_count;

        @Expose
        @SerializedName("max_sale_amount")
        public int max_sale_amount;

        @Expose
        @SerializedName("activity_end_time")
        public String activity_end_time;

        /**
         * An int that sits beside the string product_stock. Nothing in this class derives it from
         * product_stock.
         */
        public int int_product_stock;

        /**
         * isGift has no initializer but is still false after construction, the same as isOpen and
         * isOOS.
         */
        public boolean isOpen = false;
        public boolean isGift;
        public boolean isOOS = false;
    }

}
