/*
 * One cart line: a product id, a count and an integer type.
 */
package com.beltara.jinhuobao.model;

public class Cart {
    public String ProductID;
    public int Number;
    public int type;
}
