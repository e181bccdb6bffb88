// Stand-in for the banking platform's library (not served by any registry): a backend transaction listed for approval.
package com.temenos.dbx.product.approvalservices.dto;

public class ApprovalRequestDTO {

	private String transactionId;
	private String fromAccountNumber;
	private String toAccountNumber;
	private String amount;
	private String transactionCurrency;
	private String frequencyType;
	private String scheduledDate;
	private String status;

	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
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
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
