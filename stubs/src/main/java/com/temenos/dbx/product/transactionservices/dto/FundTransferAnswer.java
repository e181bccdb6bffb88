// Stand-in for the banking platform's library (not served by any registry): the properties of the backend delegates' answers to transfer requests.
package com.temenos.dbx.product.transactionservices.dto;

public abstract class FundTransferAnswer {

	private String referenceId;
	private String transactionId;
	private String status;
	private String fromAccountNumber;
	private String toAccountNumber;
	private String amount;
	private String transactionCurrency;
	private String frequencyType;
	private String scheduledDate;
	private String frequencyStartDate;
	private String frequencyEndDate;
	private String numberOfRecurrences;
	private String transactionsNotes;
	private String beneficiaryName;
	private String swiftCode;
	private String messageDetails;
	private String dbpErrCode;
	private String dbpErrMsg;

	public String getReferenceId() { return referenceId; }
	public void setReferenceId(String referenceId) { this.referenceId = referenceId; }
	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getFromAccountNumber() { return fromAccountNumber; }
	public void setFromAccountNumber(String fromAccountNumber) { this.fromAccountNumber = fromAccountNumber; }
	public String getToAccountNumber() { return toAccountNumber; }
	public void setToAccountNumber(String toAccountNumber) { this.toAccountNumber = toAccountNumber; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getTransactionCurrency() { return transactionCurrency; }
	public void setTransactionCurrency(String transactionCurrency) { this.transactionCurrency = transactionCurrency; }
	public String getFrequencyType() { return frequencyType; }
	public void setFrequencyType(String frequencyType) { this.frequencyType = frequencyType; }
	public String getScheduledDate() { return scheduledDate; }
	public void setScheduledDate(String scheduledDate) { this.scheduledDate = scheduledDate; }
	public String getFrequencyStartDate() { return frequencyStartDate; }
	public void setFrequencyStartDate(String frequencyStartDate) { this.frequencyStartDate = frequencyStartDate; }
	public String getFrequencyEndDate() { return frequencyEndDate; }
	public void setFrequencyEndDate(String frequencyEndDate) { this.frequencyEndDate = frequencyEndDate; }
	public String getNumberOfRecurrences() { return numberOfRecurrences; }
	public void setNumberOfRecurrences(String numberOfRecurrences) { this.numberOfRecurrences = numberOfRecurrences; }
	public String getTransactionsNotes() { return transactionsNotes; }
	public void setTransactionsNotes(String transactionsNotes) { this.transactionsNotes = transactionsNotes; }
	public String getBeneficiaryName() { return beneficiaryName; }
	public void setBeneficiaryName(String beneficiaryName) { this.beneficiaryName = beneficiaryName; }
	public String getSwiftCode() { return swiftCode; }
	public void setSwiftCode(String swiftCode) { this.swiftCode = swiftCode; }
	public String getMessageDetails() { return messageDetails; }
	public void setMessageDetails(String messageDetails) { this.messageDetails = messageDetails; }
	public String getDbpErrCode() { return dbpErrCode; }
	public void setDbpErrCode(String dbpErrCode) { this.dbpErrCode = dbpErrCode; }
	public String getDbpErrMsg() { return dbpErrMsg; }
	public void setDbpErrMsg(String dbpErrMsg) { this.dbpErrMsg = dbpErrMsg; }
}
