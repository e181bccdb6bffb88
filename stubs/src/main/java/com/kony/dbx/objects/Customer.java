// Stand-in for the banking platform's library (not served by any registry): the customer bean kept in session.
package com.kony.dbx.objects;

public class Customer {

	private String id;
	private String userName;
	private String firstName;
	private String lastName;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
