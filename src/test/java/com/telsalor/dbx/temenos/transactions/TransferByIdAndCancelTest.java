/*
 * Drives FetchTransactionById and OtherChannelTransferCancelOperation through MiddlewareHost.run.
 * Each run gives backend answers keyed by service/operation and a list of calls, and the tests
 * check each call's recorded service calls, its result and its error fields. Where a key holds an
 * array, the tests rely on its answers going to successive calls in order, so one run can show a
 * hit followed by a miss. The lookups check that a payment order wins over a standing order of the
 * same reference, and the cancels check routing by frequency and the error given for a non-JSON
 * answer.
 */
package com.telsalor.dbx.temenos.transactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.MiddlewareHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** FetchTransactionById and OtherChannelTransferCancelOperation through the runner. */
class TransferByIdAndCancelTest {

	@Test
	void paymentOrderWithoutStandingOrderHasNoErrorAndNeitherFoundHasNoRecordsReturned() throws Exception {
		// The first call finds PO1 as a payment order. The second gets an empty payment-order body
		// and a failed standing-order answer, so neither source has PO9.
		JSONArray out = MiddlewareHost.run(new JSONObject("""
				{"services":{
				  "PaymentOrderService/getPaymentOrder":[{"header":{"status":"success"},"body":[{"orderId":"PO1",
				    "debitAccountId":"100100","creditAccountId":"100200","amount":"150.25","currentStatus":"Live"}]},
				    {"header":{"status":"success"},"body":[]}],
				  "StandingOrderService/getStandingOrder":{"header":{"status":"failed"},
				    "error":{"errorDetails":[{"code":"STO-404","message":"No standing order"}]}}},
				 "calls":[{"javaService":"com.telsalor.dbx.temenos.transactions.FetchTransactionById","params":{"referenceId":"PO1"}},
				  {"javaService":"com.telsalor.dbx.temenos.transactions.FetchTransactionById","params":{"referenceId":"PO9"}}]}"""));
		JSONObject found = out.getJSONObject(0);
		// A second backend call is still made for PO1 after the payment order is found, and its
		// input holds only orderId.
		assertEquals("{\"orderId\":\"PO1\"}", found.getJSONArray("serviceCalls").getJSONObject(1).getJSONObject("input").toString());
		// Backend names map to response names: orderId to transactionId, debit/credit account ids
		// to from/to account numbers, and currentStatus to status.
		assertEquals(new JSONObject("""
				{"transactionId":"PO1","fromAccountNumber":"100100","toAccountNumber":"100200","amount":"150.25",
				 "status":"Live"}""").toMap(), found.getJSONObject("result").toMap());
		// The STO-404 failure from the other lookup must not reach a found result as errormsg.
		assertFalse(found.getJSONObject("result").has("errormsg"));
		// errormsg is set only when neither lookup yields a record.
		assertEquals("No records returned", out.getJSONObject(1).getJSONObject("result").getString("errormsg"));
	}

	@Test
	void paymentOrderIsNotOverwrittenByStandingOrderOfSameReferenceWhichServesWhenNoPaymentOrderHasIt() throws Exception {
		JSONArray out = MiddlewareHost.run(new JSONObject("""
				{"services":{
				  "PaymentOrderService/getPaymentOrder":[{"header":{"status":"success"},"body":[{"orderId":"X1","amount":"5"}]},
				    {"header":{"status":"success"},"body":[]}],
				  "StandingOrderService/getStandingOrder":{"header":{"status":"success"},"body":[{"orderId":"X1","amount":"20",
				    "frequency":"Monthly"}]}},
				 "calls":[{"javaService":"com.telsalor.dbx.temenos.transactions.FetchTransactionById","params":{"referenceId":"X1"}},
				  {"javaService":"com.telsalor.dbx.temenos.transactions.FetchTransactionById","params":{"referenceId":"X1"}}]}"""));
		// First call: payment order X1 with amount 5 is kept, not replaced by the standing order's
		// amount of 20.
		assertEquals(new JSONObject("{\"transactionId\":\"X1\",\"amount\":\"5\"}").toMap(),
				out.getJSONObject(0).getJSONObject("result").toMap());
		// Second call: the payment-order body is empty, so the standing order X1 is returned, with
		// frequency renamed to frequencyType.
		JSONObject standingOrder = out.getJSONObject(1).getJSONObject("result");
		assertEquals("20|Monthly", standingOrder.getString("amount") + "|" + standingOrder.getString("frequencyType"));
		assertFalse(standingOrder.has("errormsg"));
	}

	@Test
	void otherChannelCancelDeletesRecurringTransferAsStandingOrder() throws Exception {
		JSONObject out = MiddlewareHost.run(new JSONObject("""
				{"services":{"StandingOrderService/deleteStandingOrder":{"header":{"id":"STO1","status":"success","transactionStatus":"Deleted"}}},
				 "calls":[{"javaService":"com.telsalor.dbx.temenos.transactions.javaservices.OtherChannelTransferCancelOperation",
				   "params":{"transactionId":"STO1","frequencyType":"Monthly"}}]}""")).getJSONObject(0);
		JSONObject call = out.getJSONArray("serviceCalls").getJSONObject(0);
		// A Monthly frequency routes the cancel to deleteStandingOrder, with transactionId sent as
		// orderId.
		assertEquals("StandingOrderService/deleteStandingOrder {\"orderId\":\"STO1\"}",
				call.getString("service") + "/" + call.getString("operation") + " " + call.getJSONObject("input"));
		// header.id comes back as referenceId and header.transactionStatus as status.
		assertEquals(new JSONObject("{\"referenceId\":\"STO1\",\"status\":\"Deleted\"}").toMap(), out.getJSONObject("result").toMap());
	}

	@Test
	void otherChannelCancelGivesErr12000WhenBackendAnswerIsNotJson() throws Exception {
		// A Once frequency routes the cancel to deletePaymentOrder, whose answer here is an HTML
		// string rather than JSON.
		JSONObject result = MiddlewareHost.run(new JSONObject("""
				{"services":{"PaymentOrderService/deletePaymentOrder":"<html>502 Bad Gateway</html>"},
				 "calls":[{"javaService":"com.telsalor.dbx.temenos.transactions.javaservices.OtherChannelTransferCancelOperation",
				   "params":{"transactionId":"PO1","frequencyType":"Once"}}]}""")).getJSONObject(0).getJSONObject("result");
		// Reading with get(...).toString() accepts the code whether it is stored as a number or a
		// string.
		assertEquals("12000", result.get("dbpErrCode").toString());
	}
}
