package com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.dbp.core.util.JSONUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.temenos.dbx.product.commons.businessdelegate.api.ApplicationBusinessDelegate;
import com.temenos.dbx.product.transactionservices.backenddelegate.impl.IntraBankFundTransferBackendDelegateImpl;
import com.temenos.dbx.product.transactionservices.dto.IntraBankFundTransferBackendDTO;
import com.temenos.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * IntraBankFundTransferBackendDelegateImplExtn class is used for temenos implementation of some of the api's of IntraBankFundTransafer 
 * 
 */
public class IntraBankFundTransferBackendDelegateImplExtn extends IntraBankFundTransferBackendDelegateImpl {

	/**
	 * Every override follows one pattern. Where needed it turns the request DTO into a parameter
	 * map, calls the matching static method on TransactionBackendDelegateimpl, and parses the
	 * returned JSON string into an IntraBankFundTransferDTO. On JSONException or IOException it
	 * logs and returns null instead of throwing, so callers must treat null as failure. Other
	 * runtime exceptions are not caught and reach the caller.
	 */
	private static final Logger LOG = Logger.getLogger(IntraBankFundTransferBackendDelegateImplExtn.class);
	ApplicationBusinessDelegate applicationBusinessDelegate = DBPAPIAbstractFactoryImpl.getBusinessDelegate(ApplicationBusinessDelegate.class);

	/**
	 * @param IntraBankFundTransferBackendDTO input
	 * 		IntraBank Fund Transfer request parameters
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @return intrabank fund transfer object to validate the transaction.
	 */
	@Override
	public IntraBankFundTransferDTO validateTransaction(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		String validateTransactionResponseJSON;
		Map<String, Object> requestParameters;
		try {
			// The DTO goes through org.json's bean constructor, which reads its public getters,
			// and the JSON text is then parsed back as a String-to-Object map. The map keys
			// therefore follow the getter property names, and properties whose getters return null
			// are left out of the map rather than passed as null.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			// A conversion failure returns before the backend is called, so no validation request
			// is sent for input that cannot be turned into a map.
			return null;
		}
		try {
			validateTransactionResponseJSON = TransactionBackendDelegateimpl.validateTransaction(requestParameters, request);
			// If this parse fails, the result is null, the same as a failed input conversion
			// above. The two cases can be told apart only by the log message.
			return JSONUtils.parse(validateTransactionResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to validate intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * @param IntraBankFundTransferBackendDTO input
	 * 		IntraBank Fund Transfer request parameters
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @return intrabank fund transfer object to create the transaction without requesting for approval.
	 */
	@Override
	public IntraBankFundTransferDTO createTransactionWithoutApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		String createTransactionWithoutApprovalResponseJSON;
		Map<String, Object> requestParameters;
		try {
			// Same map conversion as in validateTransaction. On failure nothing is created in the
			// backend, and null is returned.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			createTransactionWithoutApprovalResponseJSON = TransactionBackendDelegateimpl.createTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(createTransactionWithoutApprovalResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to create intrabank fund transfer without approval: ", e);
			return null;
		}
	}

	/**
	 * @param IntraBankFundTransferBackendDTO input
	 * 		IntraBank Fund Transfer request parameters
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @return intrabank fund transfer object to edit the transaction without requesting for approval.
	 */
	@Override
	public IntraBankFundTransferDTO editTransactionWithoutApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		String editTransactionWithoutApprovalResponseJSON;
		Map<String, Object> requestParameters;
		try {
			// Same map conversion as in validateTransaction. A conversion failure returns null
			// before any edit request is made.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			editTransactionWithoutApprovalResponseJSON = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(editTransactionWithoutApprovalResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * @param String transactionId
	 * 		transactionId in backend for the request
	 * @param String transactionType
	 * 		Type of transaction object
	 * @param String frequencyType
	 * 		If request Frequency type one time or recurrence input value should be recurrence or Onetime
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @return intrabank fund transfer object to delete the transaction without requesting for approval.
	 */
	@Override
	public IntraBankFundTransferDTO deleteTransactionWithoutApproval(final String transactionId, final String transactionType, final String frequencyType,
			DataControllerRequest request) {
		String deleteTransactionWithoutApprovalResponseJSON;
		try {
			deleteTransactionWithoutApprovalResponseJSON =  TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId, frequencyType, request);
			return JSONUtils.parse(deleteTransactionWithoutApprovalResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to delete intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * @param String transactionId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to cancel the transaction without requesting for approval.
	 */
	@Override
	public IntraBankFundTransferDTO cancelTransactionWithoutApproval(final String transactionId, DataControllerRequest request) {
		String cancelTransactionWithoutApprovalResponseJSON;
		try {
			// Only the transaction id and the request are forwarded for this cancellation.
			cancelTransactionWithoutApprovalResponseJSON =  TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);	
			return JSONUtils.parse(cancelTransactionWithoutApprovalResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intrabank fund transfer: ", e);
			return null;
		}
	}

	
	/**
	 * @param IntraBankFundTransferBackendDTO input
	 * 		IntraBank Fund Transfer request parameters
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO for the created pending transaction.
	 */
	@Override
	public IntraBankFundTransferDTO createPendingTransaction(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request) {
		String createPendingTransactionResponseJSON;
		Map<String, Object> requestParameters;
		try {
			// Same map conversion as in validateTransaction. A conversion failure returns null and
			// no pending transaction is created.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			createPendingTransactionResponseJSON = TransactionBackendDelegateimpl.createPendingTransaction(requestParameters, request);
			return JSONUtils.parse(createPendingTransactionResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to create pending intrabank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to approve with approval.
	 */
	@Override
	public IntraBankFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
		// This debug entry marks that the extension's approve path was taken. No other method here
		// logs on entry.
		LOG.debug("*************************** IntraBankFundTransferBackendDelegateImplExtn approveTransaction");
		try {
			String approveTransactionResponse = "";
			// Here the backend arguments follow the same order as this method's parameters:
			// reference id, request, frequency.
			approveTransactionResponse = TransactionBackendDelegateimpl.approveTransaction(referenceId, request, frequency);
			return JSONUtils.parse(approveTransactionResponse, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to approve intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to reject with approval.
	 */
	@Override
	public IntraBankFundTransferDTO rejectTransaction(String referenceId, String transactionType,  DataControllerRequest request, String frequencyType) {
		try {
			String rejectTransactionResponse = "";
			// The backend method takes the reference id, the request and then the frequency type.
			// This is a different order from this method's own parameters, so keep the argument
			// order as it is when editing.
			rejectTransactionResponse = TransactionBackendDelegateimpl.rejectTransaction(referenceId, request, frequencyType);
			return JSONUtils.parse(rejectTransactionResponse, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to reject intrabank fund transfer: ", e);
			return null;
		}
	}

	
	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to Withdraw with approval.
	 */
	@Override
	public IntraBankFundTransferDTO withdrawTransaction(String referenceId, String transactionType, DataControllerRequest request, String frequency) {
		try {
			String withdrawTransactionResponse = "";
			// As in rejectTransaction, the backend expects the reference id, the request and the
			// frequency in that order, which differs from this method's parameter order.
			withdrawTransactionResponse = TransactionBackendDelegateimpl.withdrawTransaction(referenceId, request, frequency);
			return JSONUtils.parse(withdrawTransactionResponse, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to withdraw intrabank fund transfer: ", e);
			return null;
		}
	}

	/**
	 * @param String transactionId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO for transaction based on id.
	 */
	@Override
	public IntraBankFundTransferDTO fetchTransactionById(final String transactionId, DataControllerRequest request){
		try {
			String fetchTransactionByIdResponse = "";
			fetchTransactionByIdResponse = TransactionBackendDelegateimpl.fetchTransactionById(transactionId, request);
			return JSONUtils.parse(fetchTransactionByIdResponse, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch intrabank fund transfer by Id: ", e);
			return null;
		}
	}
	
	/**
	 * @param Set<String> transactionIds_sto
	 * 		Standing order ids
	 * @param Set<String> transactionIds_po
	 * 		Order ids
	 * @param DataControllerRequest dcr
	 * 		Request Parameters passed with API request
	 * @obj List<ApprovalRequestDTO> for the given transaction ids
	 */
	@Override
	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(final Set<String> transactionIds_sto, final Set<String> transactionIds_po, DataControllerRequest dcr) {
		// This method has no try/catch and no JSON step, unlike the rest of the class. The
		// backend's list is returned as it comes, and any exception from the backend reaches the
		// caller instead of becoming null. The ids arrive as sets, so duplicate ids are already
		// collapsed before the call.
		return TransactionBackendDelegateimpl.fetchBackendTransactionsForApproval(transactionIds_sto, transactionIds_po, dcr);
	}
	
	/**
	 * @param IntraBankFundTransferBackendDTO input
	 * 		IntraBank Fund Transfer request parameters
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO used to edit transaction with approval.
	 */
	@Override
	public IntraBankFundTransferDTO editTransactionWithApproval(IntraBankFundTransferBackendDTO input,
			DataControllerRequest request){
		String editTransactionwithApprovalResponseJSON;
		Map<String, Object> requestParameters;
		try {
			// Same map conversion as in validateTransaction. A conversion failure returns null
			// before the edit is sent for approval.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}
		try {
			editTransactionwithApprovalResponseJSON = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(editTransactionwithApprovalResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit intra bank transfer with approval: ", e);
			return null;
		}
	}

	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO for transaction based on id.
	 */
	public IntraBankFundTransferDTO cancelTransactionWithApproval(final String referenceId, DataControllerRequest request){
		try {
			// Only the reference id and the request are forwarded. Any failure in the call or the
			// parse returns null.
			String cancelTransactionWithApprovalResponseJSON =  TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
			return JSONUtils.parse(cancelTransactionWithApprovalResponseJSON, IntraBankFundTransferDTO.class);

		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO for transaction based on id.
	 */
	@Override
	public IntraBankFundTransferDTO approveCancellation(final String referenceId, DataControllerRequest request){
		try {
			// The approval, rejection and withdrawal of a cancellation each take just the
			// reference id and the request.
			String cancellationTransactionwithApprovalResponseJSON =  TransactionBackendDelegateimpl.approveCancellation(referenceId ,request);
			return JSONUtils.parse(cancellationTransactionwithApprovalResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			// This log text is shared by the cancellation and deletion approval handlers below.
			// The stack trace attached to the entry is what shows which operation failed.
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO for transaction based on id.
	 */
	@Override
	public IntraBankFundTransferDTO rejectCancellation(final String referenceId, DataControllerRequest request){
		try {
			String cancellationTransactionwithApprovalResponseJSON =  TransactionBackendDelegateimpl.rejectCancellation(referenceId ,request);
			return JSONUtils.parse(cancellationTransactionwithApprovalResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String referenceId
	 * 		transactionId in backend for the request
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO for transaction based on id.
	 */
	@Override
	public IntraBankFundTransferDTO withdrawCancellation(final String referenceId, DataControllerRequest request){
		try {
			String cancellationTransactionwithApprovalResponseJSON =  TransactionBackendDelegateimpl.withdrawCancellation(referenceId ,request);
			return JSONUtils.parse(cancellationTransactionwithApprovalResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
		
    /**
     * @param String transactionId
     * 		transactionId in backend for the request
     * @param String transactionType
     * 		Type of transaction object
     * @param String frequencyType
     * 		if request Frequency type one time or recurrence input value should be recurrence or Onetime
     * @param DataControllerRequest request
     * 		Request Parameters passed with API request
     * @obj IntraBankFundTransferDTO to delete with approval.
     */
	@Override
	public IntraBankFundTransferDTO deleteTransactionWithApproval(String transactionId, String transactionType, String frequencyType, DataControllerRequest request) {
		try {
			// All four values reach the backend in the same order as this method's parameters,
			// including transactionType.
			String deleteTransactionResponseJSON =  TransactionBackendDelegateimpl.deleteTransactionWithApproval(transactionId, transactionType, frequencyType, request);
			return JSONUtils.parse(deleteTransactionResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String transactionId
	 * 		transactionId in backend for the request
	 * @param String transactionType
	 * 		Type of transaction object
	 * @param String frequencyType
	 * 		if request Frequency type one time or recurrence input value should be recurrence or Onetime
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to approve the deletion.
	 */
	@Override
	public IntraBankFundTransferDTO approveDeletion(String transactionId, String transactionType,  String frequencyType, DataControllerRequest request) {
		try {
			// Arguments pass through in parameter order. A failed or unparseable response gives
			// null, like the other approval steps.
			String deleteTransactionResponseJSON =  TransactionBackendDelegateimpl.approveDeletion(transactionId, transactionType, frequencyType, request);
			return JSONUtils.parse(deleteTransactionResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String transactionId
	 * 		transactionId in backend for the request
	 * @param String frequencyType
	 * 		if request Frequency type one time or recurrence input value should be recurrence or Onetime
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to reject the deletion.
	 */
	@Override
	public IntraBankFundTransferDTO rejectDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
		try {
			// Only the transaction id, the frequency type and the request reach the backend for
			// rejecting a deletion.
			String deleteTransactionResponseJSON =  TransactionBackendDelegateimpl.rejectDeletion(transactionId, frequencyType, request);
			return JSONUtils.parse(deleteTransactionResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
	
	/**
	 * @param String transactionId
	 * 		transactionId in backend for the request
	 * @param String frequencyType
	 * 		if request Frequency type one time or recurrence input value should be recurrence or Onetime
	 * @param DataControllerRequest request
	 * 		Request Parameters passed with API request
	 * @obj IntraBankFundTransferDTO to withdraw the deletion.
	 */
	@Override
	public IntraBankFundTransferDTO withdrawDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
		try {
			// Same argument set as rejectDeletion: transaction id, frequency type and request.
			String deleteTransactionResponseJSON =  TransactionBackendDelegateimpl.withdrawDeletion(transactionId, frequencyType, request);
			return JSONUtils.parse(deleteTransactionResponseJSON, IntraBankFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel intra bank fund transfer: ", e);
			return null;
		}
	}
}
