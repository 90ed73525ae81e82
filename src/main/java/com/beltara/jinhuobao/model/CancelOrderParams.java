/*
 * Token, code and reason sent to cancel an order.
 */
package com.beltara.jinhuobao.model;

public class CancelOrderParams {
    public String auth_token;
    public String code;
    public String reason;
}
