// Stand-in for the banking platform's library (not served by any registry): a delegate's answer (null when none).
package com.temenos.dbx.product.dto;

public class DBXResult {

	private Object response;

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}
}
