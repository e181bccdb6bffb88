// Stand-in for the banking platform's library (not served by any registry): the transfer properties that the transfer
// requests given to the backend delegates, their answers and the transactions listed for approval share.
package com.temenos.dbx.product.transactionservices.dto;

public abstract class FundTransferProperties {

	private String transactionId;
	private String fromAccountNumber;
	private String toAccountNumber;
	private String amount;
	private String transactionCurrency;
	private String scheduledDate;
	private String frequencyStartDate;
	private String frequencyEndDate;
	private String frequencyType;
	private String numberOfRecurrences;
	private String transactionsNotes;
	private String beneficiaryName;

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
	public String getScheduledDate() { return scheduledDate; }
	public void setScheduledDate(String scheduledDate) { this.scheduledDate = scheduledDate; }
	public String getFrequencyStartDate() { return frequencyStartDate; }
	public void setFrequencyStartDate(String frequencyStartDate) { this.frequencyStartDate = frequencyStartDate; }
	public String getFrequencyEndDate() { return frequencyEndDate; }
	public void setFrequencyEndDate(String frequencyEndDate) { this.frequencyEndDate = frequencyEndDate; }
	public String getFrequencyType() { return frequencyType; }
	public void setFrequencyType(String frequencyType) { this.frequencyType = frequencyType; }
	public String getNumberOfRecurrences() { return numberOfRecurrences; }
	public void setNumberOfRecurrences(String numberOfRecurrences) { this.numberOfRecurrences = numberOfRecurrences; }
	public String getTransactionsNotes() { return transactionsNotes; }
	public void setTransactionsNotes(String transactionsNotes) { this.transactionsNotes = transactionsNotes; }
	public String getBeneficiaryName() { return beneficiaryName; }
	public void setBeneficiaryName(String beneficiaryName) { this.beneficiaryName = beneficiaryName; }
}
