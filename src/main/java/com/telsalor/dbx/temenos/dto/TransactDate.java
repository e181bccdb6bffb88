package com.telsalor.dbx.temenos.dto;

import java.util.Date;

/**
 * The core banking backend's dates; holds the bank's current working date.
 */
public class TransactDate {

	private final Date currentWorkingDate;

	public TransactDate(Date currentWorkingDate) {
		this.currentWorkingDate = currentWorkingDate;
	}

	/**
	 * The same Date object the constructor got, not a copy.
	 */
	public Date getCurrentWorkingDate() {
		return currentWorkingDate;
	}
}
