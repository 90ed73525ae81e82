/*
 * Request data for code-based login: phone, check code and an isVoice string.
 */
package com.beltara.jinhuobao.model;

public class LoginParams {
	public String tel;
	public String check_code;
	public String isVoice;
}
