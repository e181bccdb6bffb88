// Stand-in for the banking platform's library (not served by any registry): the account bean kept in session.
package com.kony.dbx.objects;

public class Account {

	private String accountId;
	private String accountType;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
