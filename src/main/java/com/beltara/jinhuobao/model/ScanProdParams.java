/*
 * Scan lookup data made of ID, Code, FromHistories and MoreThanOne strings.
 */
package com.beltara.jinhuobao.model;

public class ScanProdParams {
	public String ID;
	public String Code;
	public String FromHistories;
	public String MoreThanOne;
}
