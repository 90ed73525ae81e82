package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Coupon list for the cart, read from a JSON array under data. Its keys are PascalCase, unlike the
 * snake_case keys in most other results, so each SerializedName must match the server's exact
 * casing.
 */
public class CartsCouponResult {
    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public ArrayList<CartsCoupon> data;

    public class CartsCoupon {
        @Expose
        @SerializedName("ID")
        public String ID;

        @Expose
        @SerializedName("LogoUrl")
        public String LogoUrl;

        @Expose
        @SerializedName("CouponType")
        public int CouponType;

        @Expose
        @SerializedName("Title")
        public String Title;

        @Expose
        @SerializedName("SubTitle")
        public String SubTitle;

        /**
         * CouponPrice is a string while ActivityPrice and CouponDiscount are floats. Money-like
         * values in this one class are therefore read as two different types.
         */
        @Expose
        @SerializedName("CouponPrice")
        public String CouponPrice;

        @Expose
        @SerializedName("ActivityPrice")
        public float ActivityPrice;

        @Expose
        @SerializedName("BeginTime")
        public String BeginTime;

        @Expose
        @SerializedName("EndTime")
        public String EndTime;

        /**
         * HasCollect and PreferentialType are plain ints taken as sent. Nothing in this class
         * checks their range.
         */
        @Expose
        @SerializedName("HasCollect")
        public int HasCollect;

        @Expose
        @SerializedName("PreferentialType")
        public int PreferentialType;

        @Expose
        @SerializedName("CouponDiscount")
        public float CouponDiscount;
    }
}
