// Stand-in for the banking platform's library (not served by any registry): the properties of the backend delegates' answers to transfer requests.
package com.temenos.dbx.product.transactionservices.dto;

public abstract class FundTransferAnswer extends FundTransferProperties {

	private String referenceId;
	private String status;
	private String swiftCode;
	private String messageDetails;
	private String dbpErrCode;
	private String dbpErrMsg;

	public String getReferenceId() { return referenceId; }
	public void setReferenceId(String referenceId) { this.referenceId = referenceId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getSwiftCode() { return swiftCode; }
	public void setSwiftCode(String swiftCode) { this.swiftCode = swiftCode; }
	public String getMessageDetails() { return messageDetails; }
	public void setMessageDetails(String messageDetails) { this.messageDetails = messageDetails; }
	public String getDbpErrCode() { return dbpErrCode; }
	public void setDbpErrCode(String dbpErrCode) { this.dbpErrCode = dbpErrCode; }
	public String getDbpErrMsg() { return dbpErrMsg; }
	public void setDbpErrMsg(String dbpErrMsg) { this.dbpErrMsg = dbpErrMsg; }
}
