/*
 * Request data selecting a coupon type and a page number.
 */
package com.beltara.jinhuobao.model;

public class MyCouponsParams {
	public int type;
	public int page;
}
