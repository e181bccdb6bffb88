package com.telsalor.dbx.temenos.constants;

/**
 * The transaction types the pending-transactions filter offers.
 */
public enum TransactionType {
	DEPOSIT, WITHDRAWAL, CHEQUE, TRANSFER, PAYMENT;

	/** The type with this name (any case), or null when there is none. */
	public static TransactionType getTransactionType(String name) {
		for (TransactionType type : values()) {
			// equalsIgnoreCase is false for null, so a null name gives null.
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
