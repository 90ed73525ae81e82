/*
 * Show flag and company id for a cart coupon request.
 */
package com.beltara.jinhuobao.model;

public class CartsCouponsParams {
    public boolean show;
    public String companyId;
}
