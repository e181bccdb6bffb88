/*
 * Exercises the three fund-transfer backend delegates through MiddlewareHost.run, where each call
 * names a delegate method and its positional args. The run helper stamps one delegate class on
 * every call, so each test covers a single delegate. The backend rules they share are spread over
 * the three tests: one-time versus recurring routing, field mapping, the standing-order fallback,
 * and error and override messages. Assertions read the recorded service calls to see which backend
 * operation was hit with what input, and the result to see the mapped DTO.
 */
package com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.MiddlewareHost;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Each delegate through the runner; the shared backend rules are covered once, spread over the three. */
class FundTransferDelegatesTest {

	/** Runs the calls on the given delegate class (IntraBank, InterBank, International) against the services. */
	private static JSONArray run(String delegate, String services, String calls) throws Exception {
		// Parses the calls and adds the full delegate class name to each. For example, IntraBank
		// gives ...extn.IntraBankFundTransferBackendDelegateImplExtn. It then wraps services and
		// calls into one run description, so every call in a run targets the same delegate.
		JSONArray list = new JSONArray(calls);
		for (Object call : list) {
			((JSONObject) call).put("delegate", "com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn."
					+ delegate + "FundTransferBackendDelegateImplExtn");
		}
		return MiddlewareHost.run(new JSONObject().put("services", new JSONObject(services)).put("calls", list));
	}

	/**
	 * Returns the i-th backend call recorded for one output; getJSONObject throws if fewer calls
	 * were made.
	 */
	private static JSONObject serviceCall(JSONObject output, int i) {
		return output.getJSONArray("serviceCalls").getJSONObject(i);
	}

	/**
	 * Joins the first call's service and operation, e.g. PaymentOrderService/createPaymentOrder,
	 * for routing checks.
	 */
	private static String route(JSONObject output) {
		JSONObject call = serviceCall(output, 0);
		return call.getString("service") + "/" + call.getString("operation");
	}

	@Test
	void intraBankSendsOneTimeToPaymentOrdersRecurringToStandingOrdersAndFetchFallsBackToStandingOrder() throws Exception {
		// Runs four calls: a Once transfer, a Monthly recurring transfer, an approve with Weekly
		// frequency, and a fetch whose payment-order lookup is empty. A trailing null fills each
		// remaining arg.
		JSONArray out = run("IntraBank", """
				{"PaymentOrderService/createPaymentOrder":{"header":{"id":"PO1","status":"success","transactionStatus":"Live"}},
				 "StandingOrderService/createStandingOrder":{"header":{"id":"STO1","status":"success"}},
				 "StandingOrderService/approveStandingOrder":{"header":{"id":"STO2","status":"success","transactionStatus":"Live"}},
				 "PaymentOrderService/getPaymentOrder":{"header":{"status":"success"},"body":[]},
				 "StandingOrderService/getStandingOrder":{"header":{"status":"success"},"body":[{"orderId":"STO3","frequency":"Weekly",
				   "startDate":"2025-04-07","numberOfPayments":"10"}]}}""", """
				[{"method":"createTransactionWithoutApproval","args":[{"fromAccountNumber":"100100","toAccountNumber":"100200",
				   "amount":"150.25","transactionCurrency":"EUR","frequencyType":"Once","scheduledDate":"2025-03-01"},null]},
				 {"method":"createTransactionWithoutApproval","args":[{"fromAccountNumber":"100100","toAccountNumber":"100200",
				   "amount":"20","frequencyType":"Monthly","frequencyStartDate":"2025-03-05","numberOfRecurrences":"12"},null]},
				 {"method":"approveTransaction","args":["STO2",null,"Weekly"]},
				 {"method":"fetchTransactionById","args":["STO3",null]}]""");
		// A Once frequency goes to payment orders.
		assertEquals("PaymentOrderService/createPaymentOrder", route(out.getJSONObject(0)));
		// Request fields map to backend names: account numbers to debit/credit account ids,
		// transactionCurrency to currencyId, scheduledDate to executionDate, and frequencyType to
		// frequency.
		assertEquals(new JSONObject("""
				{"debitAccountId":"100100","creditAccountId":"100200","amount":"150.25","currencyId":"EUR",
				 "executionDate":"2025-03-01","frequency":"Once"}""").toMap(), serviceCall(out.getJSONObject(0), 0).getJSONObject("input").toMap());
		// The answer's header.id and transactionStatus come back as referenceId and status.
		assertEquals(new JSONObject("{\"referenceId\":\"PO1\",\"status\":\"Live\"}").toMap(),
				out.getJSONObject(0).getJSONObject("result").toMap());

		// A Monthly frequency goes to standing orders instead.
		assertEquals("StandingOrderService/createStandingOrder", route(out.getJSONObject(1)));
		JSONObject recurring = serviceCall(out.getJSONObject(1), 0).getJSONObject("input");
		// frequencyStartDate, numberOfRecurrences and frequencyType become startDate,
		// numberOfPayments and frequency.
		assertEquals("2025-03-05|12|Monthly", recurring.getString("startDate") + "|" + recurring.getString("numberOfPayments")
				+ "|" + recurring.getString("frequency"));
		// The create answer has no transactionStatus, and status is expected to be the header's
		// success.
		assertEquals("success", out.getJSONObject(1).getJSONObject("result").getString("status"));

		// An approve with Weekly frequency goes to approveStandingOrder, with the id sent as
		// orderId.
		assertEquals("StandingOrderService/approveStandingOrder", route(out.getJSONObject(2)));
		assertEquals("STO2", serviceCall(out.getJSONObject(2), 0).getJSONObject("input").getString("orderId"));

		// The fetch asks payment orders first (call 0, empty body) and falls back to standing
		// orders as call 1.
		assertEquals("StandingOrderService/getStandingOrder", serviceCall(out.getJSONObject(3), 1).getString("service") + "/"
				+ serviceCall(out.getJSONObject(3), 1).getString("operation"));
		// The fallback record maps back to request names. Its status comes from the header, and
		// the id is set as both referenceId and transactionId.
		assertEquals(new JSONObject("""
				{"referenceId":"STO3","transactionId":"STO3","frequencyType":"Weekly","status":"success",
				 "frequencyStartDate":"2025-04-07","numberOfRecurrences":"10"}""").toMap(),
				out.getJSONObject(3).getJSONObject("result").toMap());
	}

	@Test
	void interBankDtoCarriesBackendErrorAndOverrideMessages() throws Exception {
		// Validation gets a success answer that carries an override; the edit gets a failed
		// updateStandingOrder answer.
		JSONArray out = run("InterBank", """
				{"PaymentOrderService/validatePaymentOrder":{"header":{"id":"PO1","status":"success",
				   "override":{"overrideDetails":[{"id":"OVD","description":"Account 100100 will be overdrawn"}]}}},
				 "StandingOrderService/updateStandingOrder":{"header":{"status":"failed"},
				   "error":{"type":"BUSINESS","errorDetails":[{"code":"STO-12","message":"End date before start date"}]}}}""", """
				[{"method":"validateTransaction","args":[{"fromAccountNumber":"100100","toAccountNumber":"DE89370400440532013000",
				   "amount":"10","swiftCode":"COBADEFF"},null]},
				 {"method":"editTransactionWithoutApproval","args":[{"transactionId":"STO1","frequencyType":"Monthly",
				   "frequencyEndDate":"2025-01-01"},null]}]""");
		assertEquals("PaymentOrderService/validatePaymentOrder", route(out.getJSONObject(0)));
		// swiftCode is sent as beneficiaryBic.
		assertEquals("COBADEFF", serviceCall(out.getJSONObject(0), 0).getJSONObject("input").getString("beneficiaryBic"));
		JSONObject validated = out.getJSONObject(0).getJSONObject("result");
		assertEquals("PO1", validated.getString("referenceId"));
		// Override details come back as a JSON string in messageDetails, with description renamed
		// to message.
		assertEquals(new JSONArray("[{\"id\":\"OVD\",\"message\":\"Account 100100 will be overdrawn\"}]").toList(),
				new JSONArray(validated.getString("messageDetails")).toList());

		assertEquals("StandingOrderService/updateStandingOrder", route(out.getJSONObject(1)));
		// Only the fields given are sent: transactionId as orderId, frequencyType as frequency,
		// and frequencyEndDate as endDate.
		assertEquals(new JSONObject("{\"orderId\":\"STO1\",\"frequency\":\"Monthly\",\"endDate\":\"2025-01-01\"}").toMap(),
				serviceCall(out.getJSONObject(1), 0).getJSONObject("input").toMap());
		JSONObject failed = out.getJSONObject(1).getJSONObject("result");
		// On a failed header the error detail's code and message become dbpErrCode and dbpErrMsg,
		// and no referenceId is set.
		assertEquals("STO-12", failed.getString("dbpErrCode"));
		assertEquals("End date before start date", failed.getString("dbpErrMsg"));
		assertFalse(failed.has("referenceId"));
	}

	@Test
	void internationalListsStandingAndPaymentOrdersForApprovalAndCancelsAsStandingOrder() throws Exception {
		// getPaymentOrder has two answers, for PO7 and PO8. PO8's empty body drops it, leaving one
		// standing order and one payment order to approve.
		JSONArray out = run("International", """
				{"StandingOrderService/getStandingOrder":{"header":{"status":"success"},"body":[{"orderId":"STO7",
				   "debitAccountId":"100100","creditAccountId":"GB29NWBK60161331926819","amount":"20","frequency":"Monthly"}]},
				 "PaymentOrderService/getPaymentOrder":[{"header":{"status":"success"},"body":[{"orderId":"PO7",
				   "debitAccountId":"100100","amount":"99","executionDate":"2025-03-01","currentStatus":"Pending"}]},
				   {"header":{"status":"success"},"body":[]}],
				 "StandingOrderService/approveCancelStandingOrder":{"header":{"id":"STO7","status":"success","transactionStatus":"Cancelled"}}}""", """
				[{"method":"fetchBackendTransactionsForApproval","args":[["STO7"],["PO7","PO8"],null]},
				 {"method":"approveCancellation","args":["STO7",null]}]""");
		JSONObject listing = out.getJSONObject(0);
		// One standing-order lookup plus one payment-order lookup per id makes three calls, with
		// standing orders asked first.
		assertEquals(3, listing.getJSONArray("serviceCalls").length());
		assertEquals("StandingOrderService/getStandingOrder", route(listing));
		JSONArray approvals = listing.getJSONArray("result");
		assertEquals(2, approvals.length());
		// A TreeSet gathers the ids, so the order of the approvals in the result does not matter.
		Set<String> ids = new TreeSet<>();
		for (Object item : approvals) {
			JSONObject approval = (JSONObject) item;
			ids.add(approval.getString("transactionId"));
			if (approval.getString("transactionId").equals("STO7")) {
				// Standing orders map frequency and the debit/credit account ids into the
				// approval.
				assertEquals("Monthly|100100|GB29NWBK60161331926819", approval.getString("frequencyType") + "|"
						+ approval.getString("fromAccountNumber") + "|" + approval.getString("toAccountNumber"));
			} else {
				// Payment orders map executionDate to scheduledDate and currentStatus to status.
				assertEquals("2025-03-01|Pending", approval.getString("scheduledDate") + "|" + approval.getString("status"));
			}
		}
		assertEquals(Set.of("PO7", "STO7"), ids);

		// Approving a cancellation goes to approveCancelStandingOrder, and status is taken from
		// transactionStatus.
		assertEquals("StandingOrderService/approveCancelStandingOrder", route(out.getJSONObject(1)));
		assertEquals("Cancelled", out.getJSONObject(1).getJSONObject("result").getString("status"));
	}
}
