// Stand-in for the banking platform's library (not served by any registry): the platform's own transfer delegate, with the methods that the project's extension overrides (the platform's backend calls are not rebuilt here).
package com.temenos.dbx.product.transactionservices.backenddelegate.impl;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.temenos.dbx.product.transactionservices.dto.InterBankFundTransferBackendDTO;
import com.temenos.dbx.product.transactionservices.dto.InterBankFundTransferDTO;

import java.util.List;
import java.util.Set;

public class InterBankFundTransferBackendDelegateImpl {

	public InterBankFundTransferDTO validateTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO createTransactionWithoutApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO editTransactionWithoutApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO createPendingTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds_sto, Set<String> transactionIds_po, DataControllerRequest dcr) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO editTransactionWithApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}

	public InterBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		throw new UnsupportedOperationException();
	}
}
