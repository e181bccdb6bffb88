// Stand-in for the banking platform's library (not served by any registry): a backend transaction listed for approval.
package com.temenos.dbx.product.approvalservices.dto;

import com.temenos.dbx.product.transactionservices.dto.FundTransferProperties;

public class ApprovalRequestDTO extends FundTransferProperties {

	private String referenceId;
	private String status;
	private String swiftCode;

	public String getReferenceId() { return referenceId; }
	public void setReferenceId(String referenceId) { this.referenceId = referenceId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getSwiftCode() { return swiftCode; }
	public void setSwiftCode(String swiftCode) { this.swiftCode = swiftCode; }
}
