// Stand-in for the banking platform's library (not served by any registry): a transfer request given to the backend delegate.
package com.temenos.dbx.product.transactionservices.dto;

public class InternationalFundTransferBackendDTO extends FundTransferProperties {

	private String swiftCode;

	public String getSwiftCode() { return swiftCode; }
	public void setSwiftCode(String swiftCode) { this.swiftCode = swiftCode; }
}
