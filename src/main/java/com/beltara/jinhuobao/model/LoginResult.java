/*
 * Common reply extended with a data object that carries the is_login flag and the auth token.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResult extends DefaultResult{

	
	@Expose
	@SerializedName("data")
	public Data data;

	public class Data {
		@Expose
		@SerializedName("is_login")
		public boolean is_login;

		@Expose
		@SerializedName("auth_token")
		public String auth_token;
	}
}
