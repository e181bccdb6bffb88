// Stand-in for the banking platform's library (not served by any registry): the platform's own transfer delegate, with the methods that the project's extension overrides (the platform's backend calls are not rebuilt here).
package com.temenos.dbx.product.transactionservices.backenddelegate.impl;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.temenos.dbx.product.transactionservices.dto.IntraBankFundTransferBackendDTO;
import com.temenos.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;

import java.util.List;
import java.util.Set;

public class IntraBankFundTransferBackendDelegateImpl {

	public IntraBankFundTransferDTO validateTransaction(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO createTransactionWithoutApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO editTransactionWithoutApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO createPendingTransaction(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequencyType) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO fetchTransactionById(String transactionId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds_sto, Set<String> transactionIds_po, DataControllerRequest dcr) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO editTransactionWithApproval(IntraBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO deleteTransactionWithApproval(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO approveDeletion(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO rejectDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public IntraBankFundTransferDTO withdrawDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}
}
