/*
 * Has no serialization annotations, so a serializer working from field names sends Phone and
 * Password with their capitals as written; unset fields stay null.
 */
package com.beltara.jinhuobao.model;

/**
 * Body of sign-up, password reset and password change; user is never null.
 */
public class SignUpParams {
	public String auth_token;
	public User user = new User();

	public class User {
		public String Phone;
		public String check_code;
		public String Password;
		public String SalesmanInviteCode;
		public String old_password;
		public String password_confirmation;
	}
}
