package com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.dbp.core.util.JSONUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;
import com.temenos.dbx.product.commons.businessdelegate.api.ApplicationBusinessDelegate;
import com.temenos.dbx.product.transactionservices.backenddelegate.impl.InternationalFundTransferBackendDelegateImpl;
import com.temenos.dbx.product.transactionservices.dto.InternationalFundTransferBackendDTO;
import com.temenos.dbx.product.transactionservices.dto.InternationalFundTransferDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension class for performing backend operations for international
 * fund transfers.
 */

public class InternationalFundTransferBackendDelegateImplExtn extends InternationalFundTransferBackendDelegateImpl {
	private static final Logger LOG = Logger
			.getLogger(InternationalFundTransferBackendDelegateImplExtn.class);
	/**
	 * This is resolved once, through the factory, when the instance is created. None of the
	 * methods shown here use it.
	 */
	ApplicationBusinessDelegate applicationBusinessDelegate = DBPAPIAbstractFactoryImpl
			.getBusinessDelegate(ApplicationBusinessDelegate.class);

	/**
	 * 
	 * This method invokes the validateTransaction service of international fund
	 * transfer and parses the response into the output class.
	 * 
	 * @param input
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO validateTransaction(InternationalFundTransferBackendDTO input,
            DataControllerRequest request) {
        // Serializing the whole input with JSONObject builds the JSON from the DTO's public
        // getters, so this debug line can write every transfer field, including account and amount
        // data, to the log whenever debug logging is on.
        LOG.debug("************************ InternationalFundTransferBackendDelegateImplExtn input :"+new JSONObject(input));
        Map<String, Object> requestParameters;
        try {
               // The DTO is turned into a JSONObject and then reparsed into a plain map because
               // the TransactionBackendDelegateimpl calls take a String to Object map rather than
               // the DTO. Only properties exposed through getters reach the map, so a field
               // without a getter is never sent.
               requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
        } catch (IOException e) {
               // A failure to build the parameter map returns null without calling the backend, so
               // callers must treat null as "nothing was sent", not as an empty result.
               LOG.error("Error occured while fetching the input params: ", e);
               return null;
        }

        try {
               LOG.debug("*************************** InternationalFundTransferBackendDelegateImplExtn requestParameters :"+requestParameters);
               // All routing, service selection and backend error handling happen inside
               // TransactionBackendDelegateimpl; this class only adapts the DTO to a map on the
               // way in and the response string to a DTO on the way out.
               String response = TransactionBackendDelegateimpl.validateTransaction(requestParameters, request);
               LOG.debug("*************************** InternationalFundTransferBackendDelegateImplExtn response :"+response);
               // The response string is parsed straight into InternationalFundTransferDTO, so any
               // field the backend names differently is lost without notice. A JSONException or
               // IOException while parsing returns null, and callers cannot tell it apart from a
               // failed call.
               return JSONUtils.parse(response, InternationalFundTransferDTO.class);
               
        } catch (JSONException | IOException e) {
               LOG.error("Failed to validate international fund transfer: ", e);
               return null;
        }
 }

	/**
	 * 
	 * This method invokes the createTransactionWithoutApproval of the backend
	 * delegate and creates a new international fund transfer.
	 * 
	 * @param input
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO createTransactionWithoutApproval(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			// Same conversion as in validateTransaction: a JSON round trip that turns the DTO's
			// getter properties into a request parameter map.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}

		try {
			// On success the backend response is parsed into the return DTO. Any parse failure
			// returns null rather than throwing, matching every other method in this class.
			String response = TransactionBackendDelegateimpl.createTransactionWithoutApproval(requestParameters,
					request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create international fund transfer without approval: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method invokes the edit service of the backend delegate and updates
	 * the transaction.
	 * 
	 * @param input
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO editTransactionWithoutApproval(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {

		Map<String, Object> requestParameters;
		try {
			// The parameter map is built the same way as for create, so an edit sends every DTO
			// property that has a getter, not only the changed fields.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}

		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithoutApproval(requestParameters, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method deletes the transaction with the transaction id.
	 * 
	 * @param transactionId
	 * @param transactionType
	 * @param frequencyType
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO deleteTransactionWithoutApproval(String transactionId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// The transactionType argument is accepted but not passed on; only the id and
			// frequencyType reach the backend delete call.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId,
					frequencyType, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to delete international fund transfer: ", e);
			return null;
		}

	}

	/**
	 * 
	 * This method cancels the transaction with the transaction id.
	 * 
	 * @param transactionId
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO cancelTransactionWithoutApproval(String transactionId,
			DataControllerRequest request) {
		try {
			// Cancellation without approval needs only the transaction id; no frequency or type is
			// passed.
			String response = TransactionBackendDelegateimpl.cancelTransactionWithoutApproval(transactionId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method invokes the createPendingTransaction of the backend delegate
	 * and creates a new international fund transfer pending transaction with the
	 * request payload.
	 * 
	 * @param input
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO createPendingTransaction(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			// A pending transaction is built from the same full parameter map as a direct create;
			// the difference lies only in which backend method is called.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}

		try {
			String response = TransactionBackendDelegateimpl.createPendingTransaction(requestParameters, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to create pending international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method approves the request with the reference id.
	 * 
	 * @param referenceId
	 * @param request
	 * @param frequency
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO approveTransaction(String referenceId, DataControllerRequest request, String frequency) {
        LOG.debug("*************************** InternationalFundTransferBackendDelegateImplExtn approveTransaction");
        try {
               // The frequency argument is passed through unchanged, so the backend can approve a
               // one-time or a recurring transfer using the same reference id.
               String response = TransactionBackendDelegateimpl.approveTransaction(referenceId, request, frequency);
               return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
               LOG.error("Failed to approve international fund transfer: ", e);
               return null;
        }
 }

	/**
	 * 
	 * This method rejects the request with the reference id.
	 * 
	 * @param referenceId
	 * @param transactionType
	 * @param request
	 * @param frequency
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO rejectTransaction(String referenceId, String transactionType,
			DataControllerRequest request, String frequency) {

		try {
			// transactionType is not passed on to the backend; rejection depends only on the
			// reference id and frequency.
			String response = TransactionBackendDelegateimpl.rejectTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to reject international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method withdraws the request with the reference id.
	 * 
	 * @param referenceId
	 * @param transactionType
	 * @param request
	 * @param frequency
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO withdrawTransaction(String referenceId, String transactionType,
			DataControllerRequest request, String frequency) {
		try {
			// transactionType is not used here either; withdrawal depends on the reference id and
			// frequency.
			String response = TransactionBackendDelegateimpl.withdrawTransaction(referenceId, request, frequency);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to withdraw international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method retrieves the transaction details with the transaction
	 * id/request id.
	 * 
	 * @param referenceId
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO fetchTransactionById(String referenceId, DataControllerRequest request) {
		try {
			// A missing transaction and an unparsable response both come back as null.
			String response = TransactionBackendDelegateimpl.fetchTransactionById(referenceId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to fetch international fund transfer by Id: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method is invoked to fetch the approval requests list using
	 * transaction ids.
	 * 
	 * @param transactionIds_sto
	 * @param transactionIds_po
	 * @param dcr
	 * @return List<ApprovalRequestDTO>
	 */

	public List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> transactionIds_sto,
			Set<String> transactionIds_po, DataControllerRequest dcr) {
		// This is delegated directly with no try/catch, so any runtime exception from the backend
		// propagates to the caller instead of becoming null. The two sets are passed in the same
		// order they are received.
		return TransactionBackendDelegateimpl.fetchBackendTransactionsForApproval(transactionIds_sto, transactionIds_po,
				dcr);
	}

	/**
	 * 
	 * This method edits the transaction with the provided input parameters.
	 * 
	 * @param input
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO editTransactionWithApproval(InternationalFundTransferBackendDTO input,
			DataControllerRequest request) {
		Map<String, Object> requestParameters;
		try {
			// This uses the same full-DTO conversion as the edit without approval; only the
			// backend entry point differs.
			requestParameters = JSONUtils.parseAsMap(new JSONObject(input).toString(), String.class, Object.class);
		} catch (IOException e) {
			LOG.error("Error occured while fetching the input params: ", e);
			return null;
		}

		try {
			String response = TransactionBackendDelegateimpl.editTransactionWithApproval(requestParameters, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to edit international transfer with approval: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method cancels the transaction with the reference id.
	 * 
	 * @param referenceId
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
        try {
               // Unlike deleteTransactionWithApproval, this call passes only the reference id and
               // no frequency or type.
               String response = TransactionBackendDelegateimpl.cancelTransactionWithApproval(referenceId, request);
               return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
               LOG.error("Failed to cancel international fund transfer: ", e);
               return null;
        }
 }

	/**
	 * 
	 * This method approves the cancellation request.
	 * 
	 * @param referenceId
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO approveCancellation(String referenceId, DataControllerRequest request) {
		try {
			// The error message below says "cancel" and is shared by the approve, reject and
			// withdraw cancellation methods and by the deletion methods, so log text alone cannot
			// tell these operations apart.
			String response = TransactionBackendDelegateimpl.approveCancellation(referenceId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method rejects the cancellation request.
	 * 
	 * @param referenceId
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO rejectCancellation(String referenceId, DataControllerRequest request) {
        try {
               // The reference id identifies the pending cancellation request, which is rejected
               // here.
               String response = TransactionBackendDelegateimpl.rejectCancellation(referenceId, request);
               return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
               LOG.error("Failed to cancel international fund transfer: ", e);
               return null;
        }
 }

	/**
	 * 
	 * This method withdraws the cancellation request.
	 * 
	 * @param referenceId
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO withdrawCancellation(String referenceId, DataControllerRequest request) {
		try {
			// The reference id identifies the pending cancellation request, which is withdrawn
			// here.
			String response = TransactionBackendDelegateimpl.withdrawCancellation(referenceId, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method deletes the transaction.
	 * 
	 * @param referenceId
	 * @param transactionType
	 * @param frequencyType
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO deleteTransactionWithApproval(String referenceId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// This is the only deletion path in this class that passes transactionType through to
			// the backend.
			String response = TransactionBackendDelegateimpl.deleteTransactionWithApproval(referenceId, transactionType,
					frequencyType, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method approves the deletion request.
	 * 
	 * @param referenceId
	 * @param transactionType
	 * @param frequencyType
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO approveDeletion(String referenceId, String transactionType,
			String frequencyType, DataControllerRequest request) {
		try {
			// transactionType and frequencyType are both forwarded, in the same order as for
			// deleteTransactionWithApproval.
			String response = TransactionBackendDelegateimpl.approveDeletion(referenceId, transactionType,
					frequencyType, request);
			return JSONUtils.parse(response, InternationalFundTransferDTO.class);
		} catch (JSONException | IOException e) {
			LOG.error("Failed to cancel international fund transfer: ", e);
			return null;
		}
	}

	/**
	 * 
	 * This method rejects the deletion request.
	 * 
	 * @param referenceId
	 * @param frequencyType
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO rejectDeletion(String referenceId, String frequencyType,
			DataControllerRequest request) {
        try {
               // Rejecting a deletion takes frequencyType but no transaction type.
               String response = TransactionBackendDelegateimpl.rejectDeletion(referenceId, frequencyType, request);
               return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
               LOG.error("Failed to cancel international fund transfer: ", e);
               return null;
        }
 }

	/**
	 * 
	 * This method withdraws the deletion request.
	 * 
	 * @param referenceId
	 * @param frequencyType
	 * @param request
	 * @return InternationalFundTransferDTO
	 */

	public InternationalFundTransferDTO withdrawDeletion(String referenceId, String frequencyType,
			DataControllerRequest request) {
        try {
               // Withdrawing a deletion takes the same arguments as rejecting one: the reference
               // id, frequencyType and the request.
               String response = TransactionBackendDelegateimpl.withdrawDeletion(referenceId, frequencyType, request);
               return JSONUtils.parse(response, InternationalFundTransferDTO.class);
        } catch (JSONException | IOException e) {
               LOG.error("Failed to cancel international fund transfer: ", e);
               return null;
        }
 }
}
