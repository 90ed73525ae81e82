/*
 * Three values for creating an order: key, ckey and a count.
 */
package com.beltara.jinhuobao.model;

public class CreateOrder {
    public String key;
    public String ckey;
    public int number;
}
