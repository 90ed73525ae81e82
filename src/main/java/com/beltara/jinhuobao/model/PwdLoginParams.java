/*
 * Password login data nested under session, which is created when the object is built.
 */
package com.beltara.jinhuobao.model;

public class PwdLoginParams {
	public Session session = new Session();
	
	public class Session{
		public String tel;
		public String password;
	}
}
