/*
 * Runs the pending transaction, payment order and standing order processors through MiddlewareHost
 * and checks their params, results, session and recorded service calls. Many run files first
 * include the ACCOUNTS call, whose post-processor caches accounts 100 and 200 in the session.
 * Later calls in the same run read that cache, so the order of calls in a run file decides the
 * outcome. byId and values flatten result Transactions so that fields can be compared as lists.
 */
package com.telsalor.dbx.temenos.transactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.MiddlewareHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Pending transactions, payment orders and standing orders, driven through the runner. */
class TransactionsJobsTest {

	/** Accounts 100 (Checking) and 200 (Sprout) into session "Accounts", as the account details job stores them. */
	private static final String ACCOUNTS = """
			{"postProcessor":"com.telsalor.dbx.temenos.accounts.GetAccountDetailsByAccountIdConcPostProcessor",
			 "backend":{"LoopDataset":[{"Accounts":[{"products":[{"accountId":"100","accountType":"CURRENT.ACCOUNT"},
			 {"accountId":"200","accountType":"Sprout"}]}]}]}}""";
	/**
	 * These fragments are spliced into run files: the pending query and payment order
	 * pre-processors, a getTransactDates stub that supplies the current working date, and a failed
	 * core-banking answer.
	 */
	private static final String PENDING = "\"preProcessor\":\"com.telsalor.dbx.temenos.transactions.GetPendingTransactionsPreProcessor\"";
	private static final String DETAILS = "\"preProcessor\":\"com.telsalor.dbx.temenos.transactions.UserPaymentOrderDetailsPreProcessor\"";
	private static final String DATES = "\"CoreBankingCommon/getTransactDates\":{\"body\":[{\"currentWorkingDate\":\"2026-12-10\"}]}";
	/**
	 * The failed header with error E-9 comes with transactions and a body that the jobs would
	 * otherwise rework. The tests check that this data comes back unprocessed.
	 */
	private static final String ERROR = "{\"header\":{\"status\":\"failed\"},\"error\":{\"errorDetails\":[{\"code\":\"E-9\",\"message\":\"Not allowed\"}]},"
			+ "\"Transactions\":[{\"transactionId\":\"100.1\"}],\"body\":[{\"paymentOrderId\":\"P\",\"executionDate\":\"2026-12-11\"}]}";

	private static JSONArray run(String runFile) throws Exception {
		return MiddlewareHost.run(new JSONObject(runFile));
	}

	/**
	 * Keys Transactions by transactionId, and a repeated id keeps the later record. A
	 * merged-version test therefore also checks the keySet to show that no duplicate reached the
	 * result.
	 */
	private static Map<String, JSONObject> byId(JSONObject result) {
		Map<String, JSONObject> records = new HashMap<>();
		for (Object record : result.getJSONArray("Transactions")) {
			records.put(((JSONObject) record).getString("transactionId"), (JSONObject) record);
		}
		return records;
	}

	/** The named fields of a record, "" for absent ones. */
	private static List<String> values(JSONObject record, String... names) {
		List<String> values = new ArrayList<>();
		for (String name : names) {
			values.add(record.optString(name));
		}
		return values;
	}

	@Test
	void pendingQueryGetsTypeCodesPagingAndTheConfiguredLimit() throws Exception {
		// After ACCOUNTS fills the cache, the pending pre-processor gets account number X-100,
		// offset 10, a requested limit of 20 and the Deposits type.
		JSONObject out = run("""
				{"serverProperties":{"PENDING_TRANSACTIONS_LIMIT":"5","TRANSACTION_CODES_DEPOSIT":"213,214"},
				 "calls":[%s,{%s,"params":{"accountNumber":"X-100","offset":"10","pendingLimit":"20","transactionType":"Deposits"}}]}"""
				.formatted(ACCOUNTS, PENDING)).getJSONObject(1);
		JSONObject params = out.getJSONObject("params");
		assertTrue(out.getBoolean("preProcessor"));
		// page_start is the offset plus one: 10 gives 11.
		assertEquals("11", params.getString("page_start"));
		// The configured PENDING_TRANSACTIONS_LIMIT of 5 sets both limit and transactionCount, not
		// the requested 20.
		assertEquals("5", params.getString("limit"));
		assertEquals("5", params.getString("transactionCount"));
		assertEquals("!TODAY", params.getString("searchStartDate"));
		// Deposits is replaced by the TRANSACTION_CODES_DEPOSIT codes, joined by +.
		assertEquals(List.of("213", "214"), List.of(params.getString("transactionType").split("\\+")));
	}

	@Test
	void pendingQueryStopsWhenDisabledSearchedUncachedOrSproutAndAdminSkipsTheCache() throws Exception {
		// A limit of 0 stops the pending query even with the accounts cached.
		JSONArray disabled = run("""
				{"serverProperties":{"PENDING_TRANSACTIONS_LIMIT":"0"},"calls":[%s,{%s,"params":{"accountID":"100"}}]}"""
				.formatted(ACCOUNTS, PENDING));
		assertFalse(disabled.getJSONObject(1).getBoolean("preProcessor"));
		// Five calls run in order. Call 0 comes before any cache exists, and call 1 is an ADMIN
		// query on uncached account 300. Call 2 fills the cache, call 3 asks for the Sprout
		// account 200, and call 4 is a SEARCH list.
		JSONArray outs = run("""
				{"serverProperties":{"PENDING_TRANSACTIONS_LIMIT":"5"},"calls":[{%1$s,"params":{"accountID":"100"}},
				 {%1$s,"headers":{"transactionPermission":"ADMIN"},"params":{"accountNumber":"300","transactionType":"ALL"}},%2$s,
				 {%1$s,"params":{"accountID":"200"}},{%1$s,"params":{"accountID":"100","listType":"SEARCH"}}]}"""
				.formatted(PENDING, ACCOUNTS));
		// Each stopped call still answers with opstatus 0 instead of an error.
		for (int call : new int[] { 0, 3, 4 }) {
			assertFalse(outs.getJSONObject(call).getBoolean("preProcessor"), "call " + call);
			assertEquals(0, outs.getJSONObject(call).getJSONObject("result").getInt("opstatus"), "call " + call);
		}
		assertTrue(outs.getJSONObject(1).getBoolean("preProcessor"));
		// The ADMIN call goes ahead without the cache. accountNumber is copied to accountID, and
		// ALL leaves transactionType empty or absent.
		assertEquals(List.of("300", ""), values(outs.getJSONObject(1).getJSONObject("params"), "accountID", "transactionType"));
	}

	@Test
	void paymentOrderLookupIsLimitedToTheCachedAccounts() throws Exception {
		JSONObject out = run("""
				{"calls":[%s,{%s,"params":{"transactionId":"PO1","USER_ID":"u1"}}]}""".formatted(ACCOUNTS, DETAILS))
				.getJSONObject(1);
		// accountId lists every cached account joined by +. The order is not fixed by the test, so
		// sets are compared, and USER_ID is removed from the params.
		assertTrue(out.getBoolean("preProcessor"));
		assertEquals(Set.of("100", "200"), Set.of(out.getJSONObject("params").getString("accountId").split("\\+")));
		assertFalse(out.getJSONObject("params").has("USER_ID"));
	}

	@Test
	void paymentOrderLookupFailsWithoutAccountCacheOrTransactionId() throws Exception {
		// Call 0 runs before the cache exists, and call 2 has a blank transactionId. Both stop
		// with opstatus -1, and only the blank id has its message checked.
		JSONArray outs = run("""
				{"calls":[{%1$s,"params":{"transactionId":"PO1"}},%2$s,{%1$s,"params":{"transactionId":" "}}]}"""
				.formatted(DETAILS, ACCOUNTS));
		for (int call : new int[] { 0, 2 }) {
			assertFalse(outs.getJSONObject(call).getBoolean("preProcessor"));
			assertEquals(-1, outs.getJSONObject(call).getJSONObject("result").getInt("opstatus"));
		}
		assertEquals("Payment reference missing", outs.getJSONObject(2).getJSONObject("result").getString("errmsg"));
	}

	/**
	 * DBP_CONFIG_BUNDLE maps paymentStatus Completed to Paid and currentStatus Authorised to
	 * Approved, with In progress as the default text. P1 comes in versions 1 and 2, and P2 to P5
	 * cover the other product ids.
	 */
	private static final String PAYMENT_ORDERS = """
			{"bundleConfigurations":{"DBP_CONFIG_BUNDLE":{"PAYMENT_STATUS":{"paymentStatus":{"Completed":"Paid"},
			 "currentStatus":{"Authorised":"Approved"},"default":"In progress"}}},
			 "calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.UserPaymentOrderCustomPostProcessor","backend":{"Transactions":[
			 {"transactionId":"P1","versionNumber":"1","paymentOrderProductId":"SEPACT","paymentStatus":"Pending"},
			 {"transactionId":"P1","versionNumber":"2","paymentOrderProductId":"SEPACT","beneficiaryIBAN":"DE89","creditAccountId":"200",
			  "beneficiaryName":"Ann","paymentStatus":"Completed","currentStatus":"Authorised","chargeBearer":"SHA","nauStatus":"INAU",
			  "recordStatus":"LIVE","remittanceInformations":[{"remittanceInformation":"Rent"},{"remittanceInformation":"May"}]},
			 {"transactionId":"P2","paymentOrderProductId":"SWIFTSTO","currentStatus":"Authorised","creditAccountId":"300"},
			 {"transactionId":"P3","paymentOrderProductId":"INTRACT","paymentStatus":"Other"},
			 {"transactionId":"P4","paymentOrderProductId":"OWNACCT"},{"transactionId":"P5","paymentOrderProductId":"OTHER"}]}}]}""";

	@Test
	void paymentOrdersKeepTheHighestVersionWithDisplayFieldsStatusTextAndProductMaps() throws Exception {
		Map<String, JSONObject> orders = byId(run(PAYMENT_ORDERS).getJSONObject(0).getJSONObject("result"));
		assertEquals(Set.of("P1", "P2", "P3", "P4", "P5"), orders.keySet());
		// P1 keeps version 2. Its IBAN becomes toAccountNumber instead of creditAccountId 200, and
		// the two remittance lines join as Rent May. SHA reads as Both, Completed as Paid, and an
		// INAU nau status on a LIVE record marks it pending approval. SEPACT is a SEPA external
		// transfer on the inter-bank service.
		assertEquals(List.of("2", "DE89", "Ann", "Rent May", "Both", "Paid", "true", "SEPA", "ExternalTransfer",
				"INTER_BANK_ACCOUNT_FUND_TRANSFER_CREATE", "SEPACT"), values(orders.get("P1"), "versionNumber",
				"toAccountNumber", "toAccountName", "description", "paidBy", "statusDescription", "pendingApproval",
				"paymentType", "transactionType", "serviceName", "paymentOrderProductId"));
		String[] fields = { "statusDescription", "toAccountNumber", "transactionType", "serviceName", "paymentOrderProductId" };
		// The SWIFTSTO order is reported as SWIFTCT on the international service. Authorised gives
		// Approved, and with no IBAN, creditAccountId 300 becomes toAccountNumber.
		assertEquals(List.of("Approved", "300", "ExternalTransfer", "INTERNATIONAL_ACCOUNT_FUND_TRANSFER_CREATE", "SWIFTCT"),
				values(orders.get("P2"), fields));
		// The unmapped paymentStatus Other falls back to the default text. INTRACT counts as an
		// external transfer on the intra-bank service.
		assertEquals(List.of("In progress", "", "ExternalTransfer", "INTRA_BANK_FUND_TRANSFER_CREATE", "INTRACT"),
				values(orders.get("P3"), fields));
		// OWNACCT is an internal transfer between own accounts. With no status, P4 gets the
		// default text.
		assertEquals(List.of("In progress", "", "InternalTransfer", "TRANSFER_BETWEEN_OWN_ACCOUNT_CREATE", "OWNACCT"),
				values(orders.get("P4"), fields));
		// The unknown product OTHER gets no transactionType and the other-channel service.
		assertEquals(List.of("", "TRANSFER_FROM_OTHER_CHANNEL_CREATE"), values(orders.get("P5"), "transactionType", "serviceName"));
	}

	@Test
	void upcomingPaymentOrdersAreThoseOfTheNextEightWorkingCalendarDaysFlattened() throws Exception {
		// The post-processor calls getTransactDates first. Counting from the working date, P1
		// executes one day later, P2 seven, P3 three, P4 four, P5 on that day, P6 eight and P7
		// two. P5 and P6 fall outside the kept window. P7 lies inside it but carries an RNAU nau
		// status on a LIVE record and is not listed.
		JSONObject out = run("""
				{"services":{%s},"calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.GetUserPaymentOrderPostProcessor",
				 "backend":{"header":{"status":"success"},"body":[
				 {"paymentOrderId":"P1","executionDate":"2026-12-11","paymentOrderProductId":"SEPACT","paymentCurrencyId":"EUR",
				  "debits":[{"debitAccountId":"100","accountName":"Main"}],"credits":[{"creditAccountId":"200","creditAccountName":"Bob"}],
				  "beneficiaries":[{"beneficiaryAccountId":"300","beneficiaryIBAN":"DE89","beneficiaryName":"Ann"}],
				  "remittanceInformations":[{"remittanceInformation":"Rent"},{"remittanceInformation":"May"}]},
				 {"paymentOrderId":"P2","executionDate":"2026-12-17","paymentOrderProductId":"SWIFTCT","endToEndReference":"E2E",
				  "credits":[{"creditAccountId":"200","creditAccountName":"Bob"}]},
				 {"paymentOrderId":"P3","executionDate":"2026-12-13","paymentOrderProductId":"INTRACT"},
				 {"paymentOrderId":"P4","executionDate":"2026-12-14","paymentOrderProductId":"OWNACCT"},
				 {"paymentOrderId":"P5","executionDate":"2026-12-10"},{"paymentOrderId":"P6","executionDate":"2026-12-18"},
				 {"paymentOrderId":"P7","executionDate":"2026-12-12","nauStatus":"RNAU","recordStatus":"LIVE"}]}}]}""".formatted(DATES))
				.getJSONObject(0);
		assertEquals("getTransactDates", out.getJSONArray("serviceCalls").getJSONObject(0).getString("operation"));
		Map<String, JSONObject> orders = byId(out.getJSONObject("result"));
		assertEquals(Set.of("P1", "P2", "P3", "P4"), orders.keySet());
		// Debit, beneficiary and remittance details move to flat fields, and debits and
		// beneficiaries no longer hold their arrays. The beneficiary IBAN and name win over the
		// credit details. An order without a frequency is Once.
		assertEquals(List.of("100", "Main", "DE89", "Ann", "Rent May", "EUR", "SEPA", "Once", "", ""), values(orders.get("P1"),
				"fromAccountNumber", "fromAccountName", "toAccountNumber", "toAccountName", "description",
				"transactionCurrency", "paymentType", "frequencyType", "debits", "beneficiaries"));
		// With no beneficiaries, P2 takes the credit account and name, and its endToEndReference
		// becomes the description.
		assertEquals(List.of("200", "Bob", "E2E", "INTERNATIONAL_ACCOUNT_FUND_TRANSFER_CREATE"), values(orders.get("P2"),
				"toAccountNumber", "toAccountName", "description", "serviceName"));
		assertEquals("INTRA_BANK_FUND_TRANSFER_CREATE", orders.get("P3").getString("serviceName"));
		assertEquals("InternalTransfer", orders.get("P4").getString("transactionType"));
	}

	@Test
	void standingOrdersMergeVersionsDropEndedOnesAndMapProducts() throws Exception {
		// 100.1 comes in two versions. 100.2 ends one day after the working date, 100.3 ends on
		// it, and 200.7 ended years earlier. OWNSTO order 100.5 is INAU on a LIVE record, and
		// 100.6 has an unknown product.
		JSONObject out = run("""
				{"services":{%s},"calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.ScheduledTransactionCustomPostProcessor",
				 "backend":{"Transactions":[
				 {"transactionId":"100.1","versionNumber":"1","paymentOrderProductName":"SEPASTO","toAccountName":"Ann"},
				 {"transactionId":"100.1","versionNumber":"2","paymentOrderProductName":"SEPASTO","toAccountName":"Ann B",
				  "toAccountNumber":"DE89","frequencyType":"e0Y e1M e0W o15D e0F","chargeBearer":"OUR"},
				 {"transactionId":"100.2","versionNumber":"1","paymentOrderProductName":"SWIFTSTO","toAccountNumber":"GB12",
				  "frequencyEndDate":"2026-12-11","frequencyType":"WEEKLY"},
				 {"transactionId":"100.3","versionNumber":"1","paymentOrderProductName":"INTRASTO","frequencyEndDate":"2026-12-10"},
				 {"transactionId":"100.4","versionNumber":"1","paymentOrderProductName":"INTRASTO"},
				 {"transactionId":"100.5","versionNumber":"1","paymentOrderProductName":"OWNSTO","nauStatus":"INAU","recordStatus":"LIVE"},
				 {"transactionId":"100.6","versionNumber":"1","paymentOrderProductName":"OTHER"},
				 {"transactionId":"200.7","versionNumber":"1","frequencyEndDate":"2020-01-01"}]}}]}""".formatted(DATES))
				.getJSONObject(0);
		Map<String, JSONObject> orders = byId(out.getJSONObject("result"));
		// The session StandingOrders map records the highest version seen for each id, here 2 for
		// 100.1.
		assertEquals("2", new JSONObject(out.getJSONObject("session").getString("StandingOrders")).getString("100.1"));
		// 100.3, ending on the working date, is dropped. 200.7 stays despite its old end date.
		assertEquals(Set.of("100.1", "100.2", "100.4", "100.5", "100.6", "200.7"), orders.keySet());
		// fromAccountNumber equals the part of transactionId before the dot. The description is
		// Transfer To plus version 2's toAccountName, SEPASTO maps to SEPA and SEPACT, the
		// frequency string reads as Monthly, and OUR reads as Self.
		assertEquals(List.of("2", "100", "Transfer To Ann B", "SEPA", "DE89", "SEPACT", "Monthly", "Active", "Self"),
				values(orders.get("100.1"), "versionNumber", "fromAccountNumber", "description", "paymentType", "IBAN",
						"paymentOrderProductId", "frequencyType", "statusDescription", "paidBy"));
		// For SWIFTSTO, the account number moves to toExternalAccountNumber and the product
		// becomes SWIFTCT. WEEKLY reads as Weekly.
		assertEquals(List.of("GB12", "SWIFTCT", "Weekly"),
				values(orders.get("100.2"), "toExternalAccountNumber", "paymentOrderProductId", "frequencyType"));
		assertEquals("INTRACT", orders.get("100.4").getString("paymentOrderProductId"));
		// OWNSTO becomes OWNACCT, an internal transfer. INAU on a LIVE record sets recordStatus to
		// INAU and pendingApproval to true.
		assertEquals(List.of("InternalTransfer", "OWNACCT", "INAU", "true"), values(orders.get("100.5"), "transactionType",
				"paymentOrderProductId", "recordStatus", "pendingApproval"));
		assertEquals("TRANSFER_FROM_OTHER_CHANNEL_CREATE", orders.get("100.6").getString("serviceName"));
		// The old end date of 200.7 gives the status text Pending, not Active.
		assertEquals("Pending", orders.get("200.7").getString("statusDescription"));
	}

	@Test
	void coreBankingErrorsAreReturnedUnprocessedByThePaymentAndStandingOrderJobs() throws Exception {
		// The same failed answer goes to all three jobs, with the dates stub available.
		JSONArray outs = run("""
				{"services":{%1$s},"calls":[{"postProcessor":"%2$sUserPaymentOrderCustomPostProcessor","backend":%3$s},
				 {"postProcessor":"%2$sGetUserPaymentOrderPostProcessor","backend":%3$s},
				 {"postProcessor":"%2$sScheduledTransactionCustomPostProcessor","backend":%3$s}]}"""
				.formatted(DATES, "com.telsalor.dbx.temenos.transactions.", ERROR));
		for (int call = 0; call < 3; call++) {
			// Each job lifts the message of error E-9 as errmsg.
			assertEquals("Not allowed", outs.getJSONObject(call).getJSONObject("result").getString("errmsg"), "call " + call);
		}
		// The data comes back as it arrived: no recordStatus is added, no getTransactDates call is
		// made and no description is built.
		assertFalse(outs.getJSONObject(0).getJSONObject("result").getJSONArray("Transactions").getJSONObject(0).has("recordStatus"));
		assertEquals(0, outs.getJSONObject(1).getJSONArray("serviceCalls").length());
		assertFalse(outs.getJSONObject(2).getJSONObject("result").getJSONArray("Transactions").getJSONObject(0).has("description"));
	}

	@Test
	void missingStatusConfigurationOrWorkingDateIsReportedAsAnError() throws Exception {
		// There is no bundle configuration and no getTransactDates stub. The payment order job
		// cannot resolve status texts, and the upcoming job gets no working date.
		JSONArray outs = run("""
				{"calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.UserPaymentOrderCustomPostProcessor",
				 "backend":{"Transactions":[{"transactionId":"P1"}]}},
				 {"postProcessor":"com.telsalor.dbx.temenos.transactions.GetUserPaymentOrderPostProcessor",
				 "backend":{"body":[{"paymentOrderId":"P1","executionDate":"2026-12-11"}]}}]}""");
		// The record is left without recordStatus, both calls report an errmsg, and the upcoming
		// job returns no Transactions.
		assertFalse(outs.getJSONObject(0).getJSONObject("result").getJSONArray("Transactions").getJSONObject(0).has("recordStatus"));
		for (int call = 0; call < 2; call++) {
			assertTrue(outs.getJSONObject(call).getJSONObject("result").has("errmsg"), "call " + call);
		}
		assertFalse(outs.getJSONObject(1).getJSONObject("result").has("Transactions"));
	}
}
