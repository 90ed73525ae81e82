/*
 * A token plus Id, the two values of a cart request.
 */
package com.beltara.jinhuobao.model;

public class CartInfo {
    public String auth_token;
    public String Id;
}
