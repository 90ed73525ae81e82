/*
 * Plain request body with no annotations; num and type stay 0 unless the caller sets them.
 */
package com.beltara.jinhuobao.model;

/**
 * Body of a cart quantity change; id is the product whose line changes.
 */
public class UpdateNumParams {
	public String auth_token;
	public String id;
	public int num;
	/** The home floor the product sits in; the answer's handler reads it back. */
	public int type;
}
