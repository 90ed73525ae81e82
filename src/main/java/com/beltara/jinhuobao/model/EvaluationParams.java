/*
 * Request data for rating an order's sales and driver service.
 */
package com.beltara.jinhuobao.model;

public class EvaluationParams {
	public String order_code;
	public String auth_token;
	public String sales_score;
	/**
	 * The optional text fields start as empty strings rather than null.
	 */
	public String sales_evaluate = "";
	public String sale_score_tags = "";
	public String driver_score;
	public String driver_score_tags = "";
}
