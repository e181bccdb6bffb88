// Stand-in for the banking platform's library (not served by any registry): a user's link to a backend's customer id.
package com.temenos.dbx.product.dto;

public class BackendIdentifierDTO {

	private String customer_id;
	private String backendId;
	private String backendType;

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getBackendId() {
		return backendId;
	}

	public void setBackendId(String backendId) {
		this.backendId = backendId;
	}

	public String getBackendType() {
		return backendType;
	}

	public void setBackendType(String backendType) {
		this.backendType = backendType;
	}
}
