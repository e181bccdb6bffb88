/*
 * Maps transfer actions onto calls to the core banking payment-order and standing-order services,
 * and shapes each answer into the JSON that callers parse. Every public method ends in call. The
 * map-based methods first pass through withInput, which renames DBX keys to core names, while the
 * id-based methods send only the id that byId builds. call picks the service and operation, lets
 * T24ErrorAndOverrideHandling add its error or override params to the result, then copies the
 * header, those params and the body into a new JSONObject, renaming body fields back with dbxName.
 * The fetch methods then use firstRecord and withFirstRecord to detect a missing order and lift
 * its fields to the top level.
 */
package com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn;

import com.dbp.core.util.JSONUtils;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.telsalor.dbx.temenos.utils.T24ErrorAndOverrideHandling;
import com.temenos.dbx.product.approvalservices.dto.ApprovalRequestDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The transfer delegates' calls to the core banking backend. Each method maps its input to a core banking request,
 * calls one integration service operation (PAYMENT_ORDER_SERVICE for a one-time transfer, STANDING_ORDER_SERVICE for
 * a recurring one; frequencyType "Once" or blank is one-time), applies T24ErrorAndOverrideHandling and returns a JSON
 * string that JSONUtils.parse turns into the caller's DTO. Cancelling skips an occurrence, so it is a standing-order call.
 *
 * The operation is an action constant followed by PAYMENT_ORDER or STANDING_ORDER, e.g. createPaymentOrder. Its input
 * holds the core names of FIELDS (orderId for the id). The core banking answer read:
 * <pre>
 * {"header":{"id":"PO123","status":"success","transactionStatus":"Live","override":{"overrideDetails":[..]}},
 *  "body":{..} or [{"orderId":"PO123","debitAccountId":"100","creditAccountId":"200","amount":"10",..}],
 *  "error":{"type":"BUSINESS","errorDetails":[{"code":"E-1","message":".."}]}}
 * </pre>
 * The JSON returned: {"referenceId":header id,"status":transactionStatus else status,"messageDetails","dbpErrCode",
 * "dbpErrMsg","errmsg" (those present), "body":[body records with the DBX names of FIELDS] (when any)}; for a fetch
 * the first body record's fields are also at the top level.
 */
public class TransactionBackendDelegateimpl {

	private static final Logger LOG = Logger.getLogger(TransactionBackendDelegateimpl.class);

	public static final String PAYMENT_ORDER_SERVICE = "PaymentOrderService";
	public static final String STANDING_ORDER_SERVICE = "StandingOrderService";
	public static final String PAYMENT_ORDER = "PaymentOrder";
	public static final String STANDING_ORDER = "StandingOrder";
	/**
	 * Each action is prefixed to PAYMENT_ORDER or STANDING_ORDER to form the operation name, so
	 * renaming a constant changes which backend operation is called.
	 */
	public static final String VALIDATE = "validate", CREATE = "create", UPDATE = "update", DELETE = "delete",
			CANCEL = "cancel", GET = "get", CREATE_PENDING = "createPending", UPDATE_PENDING = "updatePending",
			CANCEL_PENDING = "cancelPending", DELETE_PENDING = "deletePending", APPROVE = "approve", REJECT = "reject",
			WITHDRAW = "withdraw", APPROVE_CANCEL = "approveCancel", REJECT_CANCEL = "rejectCancel",
			WITHDRAW_CANCEL = "withdrawCancel", APPROVE_DELETE = "approveDelete", REJECT_DELETE = "rejectDelete",
			WITHDRAW_DELETE = "withdrawDelete";

	/** DBX property name and core banking field name, used both ways. */
	private static final String[][] FIELDS = { { "transactionId", "orderId" }, { "fromAccountNumber", "debitAccountId" },
			{ "toAccountNumber", "creditAccountId" }, { "amount", "amount" }, { "transactionCurrency", "currencyId" },
			{ "scheduledDate", "executionDate" }, { "frequencyStartDate", "startDate" }, { "frequencyEndDate", "endDate" },
			{ "frequencyType", "frequency" }, { "numberOfRecurrences", "numberOfPayments" },
			{ "transactionsNotes", "paymentDetails" }, { "beneficiaryName", "beneficiaryName" },
			{ "swiftCode", "beneficiaryBic" }, { "status", "currentStatus" } };

	/**
	 * The map-based actions go through withInput, which reads the one-time or recurring choice
	 * from the input's own frequencyType; input keys not listed in FIELDS are never sent.
	 */
	public static String validateTransaction(Map<String, Object> input, DataControllerRequest request) {
		return withInput(VALIDATE, input, request);
	}

	public static String createTransactionWithoutApproval(Map<String, Object> input, DataControllerRequest request) {
		return withInput(CREATE, input, request);
	}

	public static String editTransactionWithoutApproval(Map<String, Object> input, DataControllerRequest request) {
		return withInput(UPDATE, input, request);
	}

	public static String createPendingTransaction(Map<String, Object> input, DataControllerRequest request) {
		return withInput(CREATE_PENDING, input, request);
	}

	public static String editTransactionWithApproval(Map<String, Object> input, DataControllerRequest request) {
		return withInput(UPDATE_PENDING, input, request);
	}

	/**
	 * Id-only actions take frequencyType as a separate argument, since only the id reaches the
	 * backend; a frequencyType that does not match the order sends the call to the other service.
	 */
	public static String deleteTransactionWithoutApproval(String transactionId, String frequencyType, DataControllerRequest request) {
		return call(DELETE, isRecurring(frequencyType), byId(transactionId), request).toString();
	}

	public static String approveTransaction(String referenceId, DataControllerRequest request, String frequencyType) {
		return call(APPROVE, isRecurring(frequencyType), byId(referenceId), request).toString();
	}

	public static String rejectTransaction(String referenceId, DataControllerRequest request, String frequencyType) {
		return call(REJECT, isRecurring(frequencyType), byId(referenceId), request).toString();
	}

	public static String withdrawTransaction(String referenceId, DataControllerRequest request, String frequencyType) {
		return call(WITHDRAW, isRecurring(frequencyType), byId(referenceId), request).toString();
	}

	/**
	 * Cancelling always uses the standing-order service (recurring is true), whatever the order
	 * is.
	 */
	public static String cancelTransactionWithoutApproval(String transactionId, DataControllerRequest request) {
		return call(CANCEL, true, byId(transactionId), request).toString();
	}

	public static String cancelTransactionWithApproval(String referenceId, DataControllerRequest request) {
		return call(CANCEL_PENDING, true, byId(referenceId), request).toString();
	}

	public static String approveCancellation(String referenceId, DataControllerRequest request) {
		return call(APPROVE_CANCEL, true, byId(referenceId), request).toString();
	}

	public static String rejectCancellation(String referenceId, DataControllerRequest request) {
		return call(REJECT_CANCEL, true, byId(referenceId), request).toString();
	}

	public static String withdrawCancellation(String referenceId, DataControllerRequest request) {
		return call(WITHDRAW_CANCEL, true, byId(referenceId), request).toString();
	}

	public static String deleteTransactionWithApproval(String transactionId, String transactionType, String frequencyType,
			DataControllerRequest request) {
		return call(DELETE_PENDING, isRecurring(frequencyType), byId(transactionId), request).toString();
	}

	public static String approveDeletion(String transactionId, String transactionType, String frequencyType,
			DataControllerRequest request) {
		return call(APPROVE_DELETE, isRecurring(frequencyType), byId(transactionId), request).toString();
	}

	public static String rejectDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
		return call(REJECT_DELETE, isRecurring(frequencyType), byId(transactionId), request).toString();
	}

	public static String withdrawDeletion(String transactionId, String frequencyType, DataControllerRequest request) {
		return call(WITHDRAW_DELETE, isRecurring(frequencyType), byId(transactionId), request).toString();
	}

	/** The payment order of that id, or the standing order when no payment order has it. */
	public static String fetchTransactionById(String transactionId, DataControllerRequest request) {
		// Tries the payment-order service first; only when its answer has no body record is the
		// same id asked of the standing-order service, so an id that both services know resolves
		// to the payment order and any error fields from the first answer are dropped.
		JSONObject answer = call(GET, false, byId(transactionId), request);
		if (firstRecord(answer) == null) {
			answer = call(GET, true, byId(transactionId), request);
		}
		// When neither service returns a record, the standing-order answer comes back exactly as
		// call built it, with no transaction fields at the top level.
		return withFirstRecord(answer).toString();
	}

	/** The standing orders and payment orders of those ids that the backend returns. */
	public static List<ApprovalRequestDTO> fetchBackendTransactionsForApproval(Set<String> standingOrderIds,
			Set<String> paymentOrderIds, DataControllerRequest request) {
		// Standing orders are read before payment orders, with one backend call per id. Null sets
		// count as empty, ids whose answer has no body record are skipped, and an answer that
		// cannot be parsed is only logged, so the list can be shorter than the ids given.
		List<ApprovalRequestDTO> transactions = new ArrayList<>();
		for (boolean recurring : new boolean[] { true, false }) {
			for (String id : recurring ? orEmpty(standingOrderIds) : orEmpty(paymentOrderIds)) {
				JSONObject answer = call(GET, recurring, byId(id), request);
				try {
					if (firstRecord(answer) != null) {
						transactions.add(JSONUtils.parse(withFirstRecord(answer).toString(), ApprovalRequestDTO.class));
					}
				} catch (IOException e) {
					LOG.error("Failed to read transaction " + id + " for approval: ", e);
				}
			}
		}
		return transactions;
	}

	/** The payment order's answer, its body records under "body" (see the class comment). */
	public String callfetchTransactionById(String referenceId, DataControllerRequest request) {
		// Unlike fetchTransactionById, there is no standing-order fallback and no top-level copy
		// of the record.
		return call(GET, false, byId(referenceId), request).toString();
	}

	/** The standing order's answer, its body records under "body" (see the class comment). */
	public String callfetchRecurringTransactionById(String referenceId, DataControllerRequest request) {
		return call(GET, true, byId(referenceId), request).toString();
	}

	/**
	 * Only FIELDS entries whose DBX key has a non-null value are sent, each as a String; for
	 * example an amount of Double 10.5 is sent as amount "10.5".
	 */
	private static String withInput(String action, Map<String, Object> input, DataControllerRequest request) {
		Map<String, Object> coreInput = new HashMap<>();
		for (String[] field : FIELDS) {
			if (input.get(field[0]) != null) {
				coreInput.put(field[1], String.valueOf(input.get(field[0])));
			}
		}
		// frequencyType must be a String or absent; absent, blank or "Once" selects the
		// payment-order service.
		return call(action, isRecurring((String) input.get("frequencyType")), coreInput, request).toString();
	}

	/** Calls the operation, applies the error and override handling and builds the answer JSON. */
	private static JSONObject call(String action, boolean recurring, Map<String, Object> input, DataControllerRequest request) {
		// For example, UPDATE_PENDING with recurring true gives service StandingOrderService and
		// operation updatePendingStandingOrder.
		String service = recurring ? STANDING_ORDER_SERVICE : PAYMENT_ORDER_SERVICE;
		String operation = action + (recurring ? STANDING_ORDER : PAYMENT_ORDER);
		Result result = CommonUtils.callIntegrationService(request, input, request.getHeaderMap(), service, operation, true);
		// Called with no response, so the handler reads the header and error from the result
		// itself. It adds dbpErrCode, dbpErrMsg, errmsg or messageDetails to that same result,
		// which is why it must run before the loop below copies them.
		T24ErrorAndOverrideHandling.getInstance().ProcessT24Error(result, request, null);
		JSONObject answer = new JSONObject();
		Record header = result.getRecordById("header");
		// Without a header the answer has no referenceId or status key at all.
		if (header != null) {
			answer.put("referenceId", header.getParamValueByName("id"));
			// A transactionStatus of "Live" wins over a status of "success"; a blank
			// transactionStatus falls back to status.
			answer.put("status", StringUtils.defaultIfBlank(header.getParamValueByName("transactionStatus"),
					header.getParamValueByName("status")));
		}
		// Blank values are left out, so callers see these keys only when the handler or backend
		// set them.
		for (String name : new String[] { "messageDetails", "dbpErrCode", "dbpErrMsg", "errmsg" }) {
			if (StringUtils.isNotBlank(result.getParamValueByName(name))) {
				answer.put(name, result.getParamValueByName(name));
			}
		}
		// The body may arrive as a list (dataset) or as a single object (record); the dataset is
		// checked first, both become a list, and having neither gives an empty list.
		Dataset bodyList = result.getDatasetById("body");
		List<Record> records = bodyList != null ? bodyList.getAllRecords()
				: result.getRecordById("body") != null ? List.of(result.getRecordById("body")) : List.of();
		JSONArray body = new JSONArray();
		for (Record record : records) {
			JSONObject item = new JSONObject();
			for (Param param : record.getAllParams()) {
				// Core names are renamed through dbxName, so orderId becomes transactionId and
				// currentStatus becomes status, while names outside FIELDS keep their core name.
				item.put(dbxName(param.getName()), param.getValue());
			}
			body.put(item);
		}
		// An empty body is left out, so firstRecord returns null, which the fetch methods treat as
		// "no such order".
		if (!body.isEmpty()) {
			answer.put("body", body);
		}
		LOG.debug(service + "/" + operation + " answered " + answer);
		return answer;
	}

	private static JSONObject firstRecord(JSONObject answer) {
		JSONArray body = answer.optJSONArray("body");
		return body == null || body.isEmpty() ? null : body.getJSONObject(0);
	}

	/**
	 * Copies every field of the first record over the top level, so the record's status (from
	 * currentStatus) replaces the header status. referenceId keeps the header id unless it is
	 * blank; for example, a blank header id and orderId "PO123" give referenceId "PO123".
	 */
	private static JSONObject withFirstRecord(JSONObject answer) {
		JSONObject first = firstRecord(answer);
		if (first != null) {
			for (String key : first.keySet()) {
				answer.put(key, first.get(key));
			}
			answer.put("referenceId", StringUtils.defaultIfBlank(answer.optString("referenceId"), first.optString("transactionId")));
		}
		return answer;
	}

	/**
	 * Linear search through FIELDS, where the first match wins; entries that map a name to itself,
	 * such as amount, leave the name unchanged.
	 */
	private static String dbxName(String coreName) {
		for (String[] field : FIELDS) {
			if (field[1].equals(coreName)) {
				return field[0];
			}
		}
		return coreName;
	}

	/**
	 * Sends only orderId, the core name that FIELDS pairs with transactionId; a null id is put
	 * into the map as a null value.
	 */
	private static Map<String, Object> byId(String id) {
		Map<String, Object> input = new HashMap<>();
		input.put("orderId", id);
		return input;
	}

	/**
	 * Null, blank, or "Once" in any case means one-time; any other value, for example "Monthly",
	 * selects the standing-order service.
	 */
	private static boolean isRecurring(String frequencyType) {
		return StringUtils.isNotBlank(frequencyType) && !"Once".equalsIgnoreCase(frequencyType);
	}

	private static Set<String> orEmpty(Set<String> ids) {
		return ids == null ? Collections.emptySet() : ids;
	}
}
