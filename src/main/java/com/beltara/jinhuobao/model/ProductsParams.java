/*
 * Product query data: brand, company, text, fid and sid filters, plus a page number and a sort
 * value.
 */
package com.beltara.jinhuobao.model;

public class ProductsParams {
	public String brand_id;
	public String company_id;
	public String q;
	public String fid;
	public String sid;
	public int page;
	public String sort;
}
