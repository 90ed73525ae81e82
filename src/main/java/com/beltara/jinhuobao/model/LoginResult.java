package com.beltara.jinhuobao.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * The login outcome and token sit one level down, inside data.
 */
public class LoginResult extends DefaultResult{

	
	@a_2
	@c(a = "data")
	public Data data;

	/**
	 * is_login is primitive and reads false when never set.
	 */
	public class Data {
		@a_2
		@c(a = "is_login")
		public boolean is_login;

		@a_2
		@c(a = "auth_token")
		public String auth_token;
	}
}
