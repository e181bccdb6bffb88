package com.telsalor.dbx.temenos.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.MiddlewareHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AccountsJobsTest {

	private static final String P = "com.telsalor.dbx.temenos.accounts.";
	private static final String SETUP = """
			"user":{"user_id":"U1"},
			"serverProperties":{"ARRANGEMENTS_PACKET_SIZE":"2","EURO_NO_DEBIT_LIST":"SAVINGS.ACCOUNT","EURO_EXCLUSION_LIST":"MORTGAGE"},
			"bundleConfigurations":{"C360":{"JOINT_ACCOUNT_ACCESS_ALLOWED_ROLES":"OWNER,JOINT"}},""";

	private static JSONArray run(String body) throws Exception {
		return MiddlewareHost.run(new JSONObject("{" + SETUP + body + "}"));
	}

	/** A backend product of core customer C1 (role OWNER) unless extra overrides a member. */
	private static String product(String id, String type, String extra) {
		return """
				{"accountId":"%1$s","productId":"%2$s","accountType":"%2$s","accountName":"Acc %1$s","arrangementId":"AR%1$s",
				 "availableFunds":"100","currencyCode":"EUR","customerDetails":[{"customerId":"C1","customerRole":"OWNER"}]%3$s}"""
				.formatted(id, type, extra);
	}

	private static String accountsCall(String params, String... products) {
		return """
				{"preProcessor":"%1$sGetAccountsByCoreCustomerIdListConcPreProcessor",
				 "postProcessor":"%1$sGetAccountsByCoreCustomerIdListConcPostProcessor","params":%2$s,
				 "backend":{"LoopDataset":[{"Accounts":[{"products":[%3$s]}]}]}}""".formatted(P, params, String.join(",", products));
	}

	private static JSONObject call(JSONObject output, String operation) {
		for (Object call : output.getJSONArray("serviceCalls")) {
			if (((JSONObject) call).getString("operation").equals(operation))
				return (JSONObject) call;
		}
		throw new AssertionError("no call of " + operation + " in " + output);
	}

	private static JSONObject byId(JSONObject result, String id) {
		for (Object account : result.getJSONArray("Accounts")) {
			if (((JSONObject) account).getString("accountId").equals(id))
				return (JSONObject) account;
		}
		throw new AssertionError("no account " + id + " in " + result);
	}

	private static List<String> ids(JSONArray accounts) {
		List<String> ids = new ArrayList<>();
		accounts.forEach(account -> ids.add(((JSONObject) account).getString("accountId")));
		return ids;
	}

	// Jobs 1 and 7; issue 6 fault 2: with coreCustomerIdList given, the post-processor threw NullPointerException.
	@Test
	void givenCoreCustomersArePacketedAndTheirAccountsKeptInSessionForLaterCalls() throws Exception {
		JSONArray out = run("""
				"services":{"dbpProductServices/NewAccountProcessing":{"accounts":"A1"}},
				"calls":[%s,{"javaService":"%sSessionIdleTimeOut"},
				 {"preProcessor":"com.telsalor.dbx.temenos.transactions.UserPaymentOrderDetailsPreProcessor","params":{"transactionId":"PO1"}}]"""
				.formatted(accountsCall("{\"coreCustomerIdList\":\"C1 C2 C3\"}", product("A1", "CURRENT.ACCOUNT", "")), P));
		JSONObject accounts = out.getJSONObject(0);
		assertEquals(List.of("C1 C2", "C3"), accounts.getJSONObject("params").getJSONArray("coreCustomerIdList").toList());
		assertEquals("Checking", byId(accounts.getJSONObject("result"), "A1").getString("accountType"));
		assertFalse(out.getJSONObject(1).getJSONObject("result").has("dbpErrMsg"));
		assertEquals("A1", out.getJSONObject(2).getJSONObject("params").getString("accountId"));
	}

	@Test
	void contractCustomersAreUsedWhenNoneGivenAndExplicitOnesSkipNewAccountProcessing() throws Exception {
		JSONObject out = run("""
				"services":{"dbpRbLocalServicesdb/dbxdb_contractcustomers_get":{"contractcustomers":[
				  {"coreCustomerId":"C1","autoSyncAccounts":"true"},{"coreCustomerId":"C2","autoSyncAccounts":"false"}]},
				 "dbpProductServices/NewAccountProcessing":{"accounts":"A1"}},
				"calls":[%s]""".formatted(accountsCall("{}", product("A1", "CURRENT.ACCOUNT", ""),
				product("A2", "CURRENT.ACCOUNT", ",\"customerDetails\":[{\"customerId\":\"C2\",\"customerRole\":\"OWNER\"}]"))))
				.getJSONObject(0);
		assertEquals("customerId eq U1", call(out, "dbxdb_contractcustomers_get").getJSONObject("input").getString("$filter"));
		JSONObject sent = call(out, "NewAccountProcessing").getJSONObject("input");
		assertEquals("U1", sent.getString("customerId"));
		assertEquals(List.of("A1"), ids(new JSONArray(sent.getString("accounts"))));
		assertEquals(List.of("A1"), ids(out.getJSONObject("result").getJSONArray("Accounts")));
	}

	@Test
	void noContractCustomersStopsTheOperation() throws Exception {
		JSONObject out = run("\"calls\":[" + accountsCall("{}", product("A1", "CURRENT.ACCOUNT", "")) + "]").getJSONObject(0);
		assertFalse(out.getBoolean("preProcessor"));
		assertFalse(out.getJSONObject("result").has("Accounts"));
	}

	@Test
	void onlyQualifyingAccountsAreSentAndOnlyReturnedOnesKeptOnce() throws Exception {
		JSONObject out = run("""
				"services":{"dbpProductServices/NewAccountProcessing":{"accounts":"A1 A3 A5 A6"}},"calls":[%s]"""
				.formatted(accountsCall("{\"coreCustomerIdList\":\"C1\"}", product("A1", "CURRENT.ACCOUNT", ""),
						product("A1", "CURRENT.ACCOUNT", ""), product("A2", "CURRENT.ACCOUNT", ""),
						product("A3", "UNKNOWN.PRODUCT", ""), product("A4", "CURRENT.ACCOUNT", ",\"availableFunds\":\"\""),
						product("A5", "MORTGAGE", ""),
						product("A6", "CURRENT.ACCOUNT", ",\"customerDetails\":[{\"customerId\":\"C1\",\"customerRole\":\"VIEWER\"}]"))))
				.getJSONObject(0);
		// role not allowed (A6), unknown type (A3), no funds (A4), excluded type (A5) are not sent
		assertEquals(List.of("A1", "A1", "A2"), ids(new JSONArray(call(out, "NewAccountProcessing").getJSONObject("input")
				.getString("accounts"))));
		// A2 is not returned by NewAccountProcessing; A5 is excluded; the repeated arrangement of A1 appears once
		assertEquals(List.of("A1", "A3", "A6"), ids(out.getJSONObject("result").getJSONArray("Accounts")));
	}

	@Test
	void flagsAndBalanceTotalsFollowTheAccountType() throws Exception {
		JSONObject result = run("""
				"services":{"dbpProductServices/NewAccountProcessing":{"accounts":"A1 A2 A3 A4 A5"}},"calls":[%s]"""
				.formatted(accountsCall("{\"coreCustomerIdList\":\"C1\"}",
						product("A1", "CURRENT.ACCOUNT", ",\"customerReference\":\"Main\",\"statement\":\"ESTATEMENT\""),
						product("A2", "SAVINGS.ACCOUNT", ",\"availableFunds\":\"50\""),
						product("A3", "TERM.DEPOSIT", ",\"principalBalance\":\"1000\",\"currencyCode\":\"USD\""),
						product("A4", "PERSONAL.LOAN", ",\"arrangementStatus\":\"PENDING.CLOSURE\",\"outstandingBalance\":\"300\""),
						product("A5", "PERSONAL.LOAN", ",\"outstandingBalance\":\"20\""))))
				.getJSONObject(0).getJSONObject("result");
		JSONObject a1 = byId(result, "A1"), a3 = byId(result, "A3"), a4 = byId(result, "A4");
		assertEquals(List.of("Main", "true", "1", "100"), List.of(a1.getString("nickName"), a1.getString("eStatementEnable"),
				a1.getString("supportTransferFrom"), a1.getString("availableBalance")));
		assertEquals("0", byId(result, "A2").getString("supportTransferFrom"));
		assertEquals(List.of("Deposit", "1000"), List.of(a3.getString("accountType"), a3.getString("availableBalance")));
		assertEquals(List.of("0", "false"), List.of(a4.getString("supportTransferTo"), a4.getString("showPayDueAmount")));
		assertEquals("true", byId(result, "A5").getString("showPayDueAmount"));
		JSONObject totals = result.getJSONArray("AccountBalance").getJSONObject(0);
		assertEquals(List.of("150.0", "320.0", "-170.0"), List.of(totals.getString("totalAvailableBalance"),
				totals.getString("totalOutStandingBalance"), totals.getString("netBalance")));
	}

	@Test
	void newAccountsGetDefaultActionsAndAlertSubscription() throws Exception {
		JSONObject out = run("""
				"services":{"dbpProductServices/NewAccountProcessing":{"accounts":"A1 A2","newAccounts":"C1:A2"},
				 "dbpRbLocalServicesdb/dbxdb_fetch_default_account_actions_proc":{"records":[{"defaultAccountActions":"VIEW"}]},
				 "AdminConsole/login":{"token":"T1"}},"calls":[%s]""".formatted(accountsCall("{\"coreCustomerIdList\":\"C1\"}",
				product("A1", "CURRENT.ACCOUNT", ""), product("A2", "CURRENT.ACCOUNT", "")))).getJSONObject(0);
		assertEquals("C1", call(out, "dbxdb_fetch_default_account_actions_proc").getJSONObject("input").getString("_coreCustomerId"));
		JSONObject a2 = byId(out.getJSONObject("result"), "A2");
		assertEquals(List.of("true", "[\"VIEW\"]"), List.of(a2.getString("isNew"), a2.getString("actions")));
		assertEquals("false", byId(out.getJSONObject("result"), "A1").getString("isNew"));
		JSONObject alerts = call(out, "subscribeAlertsCustom").getJSONObject("input");
		assertEquals(List.of("A2", "U1", "T1"), List.of(alerts.getString("accountsMap"), alerts.getString("userId"),
				alerts.getString("X-Kony-Authorization")));
	}
}
