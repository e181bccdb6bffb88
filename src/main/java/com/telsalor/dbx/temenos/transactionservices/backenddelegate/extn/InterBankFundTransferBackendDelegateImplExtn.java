/*
 * Overrides the product's inter-bank transfer backend delegate so that each transfer operation is
 * routed to a static method of TransactionBackendDelegateimpl. Methods that take an
 * InterBankFundTransferBackendDTO first turn it into a String-to-Object map through org.json bean
 * conversion. Each delegate reply except fetchBackendTransactionsForApproval's is a JSON string,
 * which is parsed back into an InterBankFundTransferDTO. JSONException and IOException are logged
 * and turned into a null return, so callers must treat null as failure.
 */
package com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.dbp.core.util.JSONUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.temenos.dbx.product.commons.businessdelegate.api.ApplicationBusinessDelegate;
import com.temenos.dbx.product.transactionservices.backenddelegate.impl.InterBankFundTransferBackendDelegateImpl;
import com.temenos.dbx.product.transactionservices.dto.InterBankFundTransferBackendDTO;
import com.temenos.dbx.product.transactionservices.dto.InterBankFundTransferDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class InterBankFundTransferBackendDelegateImplExtn extends InterBankFundTransferBackendDelegateImpl {

	private static final Logger LOG = Logger.getLogger(InterBankFundTransferBackendDelegateImplExtn.class);

	/**
	 * Looked up from the DBP business-delegate factory whenever an instance is constructed.
	 */
	ApplicationBusinessDelegate applicationBusinessDelegate = DBPAPIAbstractFactoryImpl.getBusinessDelegate(ApplicationBusinessDelegate.class);

	/**
	 * Validates a transfer in two guarded steps. A failure to convert the input and a failure in
	 * the backend or reply parsing log different messages, but both return null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public InterBankFundTransferDTO validateTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			// new JSONObject(input) reads the DTO's public getters, so getAmount becomes key
			// "amount"; the JSON text is then re-read as a map for the delegate.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.validateTransaction(requestParameters, request);
			// JSONException is unchecked, so listing it beside IOException also covers malformed
			// replies; other runtime exceptions from the delegate are not caught and reach the
			// caller.
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to validate interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Same convert, call and parse steps as validateTransaction, routed to the delegate's direct
	 * creation without approval.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public InterBankFundTransferDTO createTransactionWithoutApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.createTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create interbank fund transfer without approval: ", e);
			return null;
		}

	}

	/**
	 * Same convert, call and parse steps, routed to the delegate's edit without approval.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public InterBankFundTransferDTO editTransactionWithoutApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Needs no DTO conversion: only transactionId and frequencyType go to the delegate, and the
	 * reply is parsed the same way as elsewhere.
	 */
	@Override
	public InterBankFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType, String frequencyType,
			DataControllerRequest request) {

		LOG.debug("********* start deleteTransactionWithoutApproval in  InterBankFundTransferBackendDelegateImplExtn ***********");

		try {
			String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId, frequencyType, request);

			LOG.debug("********* start deleteTransactionWithoutApproval in  InterBankFundTransferBackendDelegateImplExtn ***********");

			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to delete interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Cancels by transaction id alone and parses the reply into a DTO.
	 */
	@Override
	public InterBankFundTransferDTO cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Same convert, call and parse steps as creation, but routed to the delegate's
	 * pending-transaction variant.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public InterBankFundTransferDTO createPendingTransaction(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.createPendingTransaction(requestParameters, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create pending interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Forwards referenceId, request and frequency to the delegate's approval and parses its reply.
	 */
	@Override
	public InterBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
		LOG.debug("*************************** InterBankFundTransferBackendDelegateImplExtn approveTransaction");
		try {
			String response = TransactionBackendDelegateimpl.approveTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to approve interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Forwards referenceId, request and frequency to the delegate's rejection and parses its
	 * reply.
	 */
	@Override
	public InterBankFundTransferDTO rejectTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		try {
			String response = TransactionBackendDelegateimpl.rejectTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to reject interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Forwards referenceId, request and frequency to the delegate's withdrawal and parses its
	 * reply.
	 */
	@Override
	public InterBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		try {
			String response = TransactionBackendDelegateimpl.withdrawTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to withdraw interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Looks up one transfer by reference id and parses the reply into a DTO.
	 */
	@Override
	public InterBankFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch interbank fund transfer by Id: ", e);
			return null;
		}
	}

	/**
	 * Returns the delegate's list as it comes, with no parsing or exception handling, so any
	 * exception from the delegate reaches the caller.
	 */
	@Override
	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds_sto, Set<String> transactionIds_po,
			DataControllerRequest dcr) {
		return TransactionBackendDelegateimpl.fetchBackendTransactionsForApproval(transactionIds_sto, transactionIds_po, dcr);
	}

	/**
	 * Same convert, call and parse steps. The debug line runs only after the input map has been
	 * built successfully.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public InterBankFundTransferDTO editTransactionWithApproval(InterBankFundTransferBackendDTO input, DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);

			LOG.debug("*************************InterBankFundTransferBackendDelegateImplExtn editTransactionWithApproval");
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit inter bank transfer with approval: ", e);
			return null;
		}
	}

	/**
	 * Starts an approval-based cancellation for the reference id and parses the reply.
	 */
	@Override
	public InterBankFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Approves a pending cancellation for the reference id and parses the reply.
	 */
	@Override
	public InterBankFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.approveCancellation(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Rejects a pending cancellation for the reference id and parses the reply.
	 */
	@Override
	public InterBankFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.rejectCancellation(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Withdraws a pending cancellation for the reference id and parses the reply.
	 */
	@Override
	public InterBankFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.withdrawCancellation(referenceId, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Passes referenceId, transactionType and frequencyType to the delegate for an approval-based
	 * deletion.
	 */
	@Override
	public InterBankFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType, String frequencyType,
			DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType, frequencyType, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Approves a pending deletion, passing referenceId, transactionType and frequencyType on to
	 * the delegate.
	 */
	@Override
	public InterBankFundTransferDTO approveDeletion(String referenceId, String transactionType, String frequencyType, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.approveDeletion(referenceId, transactionType, frequencyType, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Rejects a pending deletion, using only referenceId and frequencyType.
	 */
	@Override
	public InterBankFundTransferDTO rejectDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.rejectDeletion(referenceId, frequencyType, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * Withdraws a pending deletion, using only referenceId and frequencyType, and parses the reply
	 * like the other operations.
	 */
	@Override
	public InterBankFundTransferDTO withdrawDeletion(String referenceId, String frequencyType, DataControllerRequest request) {
		try {
			String response = TransactionBackendDelegateimpl.withdrawDeletion(referenceId, frequencyType, request);
			return JSONUtils.parse(response, InterBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel interbank fund transfer: ", e);
			return null;
		}
	}

}
