/*
 * Brand list response with status, message and data.product_brands. Unlike several other results
 * here, it does not extend DefaultResult, and it implements Java Serializable.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandsResult implements Serializable {
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("data")
    public ProductBrands data;
    @Expose
    @SerializedName("message")
    public String message;

    public class ProductBrands implements Serializable {
        @Expose
        @SerializedName("product_brands")
        public ArrayList<ProductBrand> product_brands;
    }
}
