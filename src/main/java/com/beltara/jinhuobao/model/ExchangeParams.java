/*
 * Request data pairing a coupon code with the user's auth token.
 */
package com.beltara.jinhuobao.model;

public class ExchangeParams {
	public String coupon_code;
	public String auth_token;
}
