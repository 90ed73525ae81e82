/*
 * Add-to-cart request: a token plus one Cart, which is created up front so its fields can be set
 * directly.
 */
package com.beltara.jinhuobao.model;

public class AddToCartParams {
    public String auth_token;
    public Cart cart = new Cart();
}
