// Stand-in for the banking platform's library (not served by any registry): the methods the platform's own transfer
// delegates share and the project's extensions override (the platform's backend calls are not rebuilt here).
package com.temenos.dbx.product.transactionservices.backenddelegate.impl;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;

import java.util.List;
import java.util.Set;

/**
 * Every method throws UnsupportedOperationException, so in this stub a subclass's call to super,
 * or a call to a method the subclass does not override, ends in that exception rather than
 * reaching any backend.
 */
public abstract class FundTransferBackendDelegate<I, O> {

	public O validateTransaction(I input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O createTransactionWithoutApproval(I input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O editTransactionWithoutApproval(I input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O createPendingTransaction(I input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public O rejectTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public O withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public O fetchTransactionById(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds_sto, Set<String> transactionIds_po, DataControllerRequest dcr) {
		throw new UnsupportedOperationException();
	}

	public O editTransactionWithApproval(I input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O approveCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O rejectCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O withdrawCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O approveDeletion(String referenceId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public O withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}
}
