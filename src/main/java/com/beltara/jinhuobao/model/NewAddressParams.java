/*
 * Request data for saving an address: an auth token, an id and a nested user_address whose field
 * names are capitalised exactly as written.
 */
package com.beltara.jinhuobao.model;

public class NewAddressParams {
	public String auth_token;
	public NewAddress user_address = new NewAddress();
	public String id;
	
	public class NewAddress{
		public String Province;
		public String City;
		public String County;
		public String Detailedaddress;
		public String ShipName;
		public String FaceName;
		public String Mobile;
	}
}
