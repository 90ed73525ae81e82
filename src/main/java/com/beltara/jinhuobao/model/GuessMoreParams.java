/*
 * Paged request data: an id plus the page number to fetch.
 */
package com.beltara.jinhuobao.model;

public class GuessMoreParams {
	public String id;
	public int page;
}
