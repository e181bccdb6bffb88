/*
 * Drives the accounts pre- and post-processors and java services through MiddlewareHost, then
 * reads each call's params, result, session and recorded serviceCalls. Every run shares one user,
 * one set of server properties and one bundle configuration added by run. Calls inside one run
 * share a session, so a later call can read accounts an earlier job cached. The helpers write
 * products and LoopDataset backends with single quotes, which run turns into double quotes before
 * parsing.
 */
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

/** The accounts processors and services through the runner; run files use ' for ". */
class AccountsJobsTest {

	/**
	 * Package prefix joined to the simple class names in loopCall, accountsCall and the
	 * javaService entries.
	 */
	private static final String P = "com.telsalor.dbx.temenos.accounts.";

	/**
	 * The fixed prefix sets user U1 and a packet size of 2, which splits id lists into groups of
	 * at most two. It puts SAVINGS.ACCOUNT on the no-debit list and MORTGAGE on the exclusion
	 * list, and allows OWNER and JOINT on joint accounts. body appends the services and calls, and
	 * the closing brace ends the object. Every ' becomes ", so a quote that must stay inside a
	 * JSON string is written as \' and ends up as the escape \".
	 */
	private static JSONArray run(String body) throws Exception {
		return MiddlewareHost.run(new JSONObject(("""
				{'user':{'user_id':'U1'},'serverProperties':{'ARRANGEMENTS_PACKET_SIZE':'2',
				 'EURO_NO_DEBIT_LIST':'SAVINGS.ACCOUNT','EURO_EXCLUSION_LIST':'MORTGAGE'},
				 'bundleConfigurations':{'C360':{'JOINT_ACCOUNT_ACCESS_ALLOWED_ROLES':'OWNER,JOINT'}},""" + body + "}")
				.replace('\'', '"')));
	}

	/** A backend product of core customer C1 (role OWNER); the members in extra replace or add to it. */
	private static String product(String id, String type, String extra) {
		// %1$s fills the id, the name and the AR-prefixed arrangement, and %2$s is used as both
		// productId and accountType. Funds of 100 EUR and owner C1 make the default product
		// qualify for sending.
		JSONObject product = new JSONObject("""
				{'accountId':'%1$s','productId':'%2$s','accountType':'%2$s','accountName':'Acc %1$s','arrangementId':'AR%1$s',
				 'availableFunds':'100','currencyCode':'EUR','customerDetails':[{'customerId':'C1','customerRole':'OWNER'}]}"""
				.formatted(id, type));
		JSONObject members = new JSONObject("{" + extra + "}");
		// Each extra member overwrites the default of the same key, so passing customerDetails or
		// availableFunds changes the owner or the funds. An empty extra leaves the product
		// unchanged.
		members.keySet().forEach(key -> product.put(key, members.get(key)));
		return product.toString();
	}

	/** An operation with the given pre- and post-processor (simple names) on a LoopDataset of products. */
	private static String loopCall(String pre, String post, String params, String... products) {
		// With an empty pre name no preProcessor member is written, so the call runs only the
		// post-processor. All products sit in one products group of one Accounts entry of the
		// LoopDataset.
		return "{%s'postProcessor':'%s%s','params':%s,'backend':{'LoopDataset':[{'Accounts':[{'products':[%s]}]}]}}".formatted(
				pre.isEmpty() ? "" : "'preProcessor':'" + P + pre + "',", P, post, params, String.join(",", products));
	}

	private static String accountsCall(String params, String... products) {
		return loopCall("GetAccountsByCoreCustomerIdListConcPreProcessor", "GetAccountsByCoreCustomerIdListConcPostProcessor",
				params, products);
	}

	/**
	 * Returns the input of the first recorded service call whose operation matches, and fails the
	 * test with the operation name when none does.
	 */
	private static JSONObject input(JSONObject output, String operation) {
		for (Object call : output.getJSONArray("serviceCalls")) {
			if (((JSONObject) call).getString("operation").equals(operation))
				return ((JSONObject) call).getJSONObject("input");
		}
		throw new AssertionError(operation);
	}

	/**
	 * Returns the first account in the call's result Accounts with that accountId and fails with
	 * the id if there is none. Because the first match wins, duplicates are not detected here.
	 */
	private static JSONObject byId(JSONObject output, String id) {
		for (Object account : output.getJSONObject("result").getJSONArray("Accounts")) {
			if (((JSONObject) account).getString("accountId").equals(id))
				return (JSONObject) account;
		}
		throw new AssertionError(id);
	}

	/**
	 * Keeps order and repeats, so tests can see an id sent twice.
	 */
	private static List<String> ids(JSONArray accounts) {
		List<String> ids = new ArrayList<>();
		accounts.forEach(account -> ids.add(((JSONObject) account).getString("accountId")));
		return ids;
	}

	// With coreCustomerIdList given, the post-processor must not throw NullPointerException.
	@Test
	void givenCoreCustomersArePacketedAndTheirAccountsKeptInSessionForLaterCalls() throws Exception {
		// Three calls share one session: the accounts job for C1 C2 C3, the SessionIdleTimeOut
		// java service, and then the payment order pre-processor. That last call needs the
		// accounts the first call cached.
		JSONArray out = run("""
				'services':{'dbpProductServices/NewAccountProcessing':{'accounts':'A1'}},
				'calls':[%s,{'javaService':'%sSessionIdleTimeOut'},
				 {'preProcessor':'com.telsalor.dbx.temenos.transactions.UserPaymentOrderDetailsPreProcessor','params':{'transactionId':'PO1'}}]"""
				.formatted(accountsCall("{'coreCustomerIdList':'C1 C2 C3'}", product("A1", "CURRENT.ACCOUNT", "")), P));
		// With a packet size of 2, the three space-separated ids become the groups C1 C2 and C3.
		assertEquals(List.of("C1 C2", "C3"), out.getJSONObject(0).getJSONObject("params").getJSONArray("coreCustomerIdList").toList());
		// The backend type CURRENT.ACCOUNT is shown as Checking.
		assertEquals("Checking", byId(out.getJSONObject(0), "A1").getString("accountType"));
		assertFalse(out.getJSONObject(1).getJSONObject("result").has("dbpErrMsg"));
		// The idle-timeout service reports no error and writes SessionSample into the shared
		// session.
		assertEquals("abc", out.getJSONObject(1).getJSONObject("session").getString("SessionSample"));
		// The payment order lookup takes its accountId from the session cache, which holds A1 from
		// the first call.
		assertEquals("A1", out.getJSONObject(2).getJSONObject("params").getString("accountId"));
	}

	@Test
	void contractCustomersAreUsedWhenNoneGivenExplicitOnesSkipNewAccountProcessingAndNoneStops() throws Exception {
		String c2 = "'customerDetails':[{'customerId':'C2','customerRole':'OWNER'}]";
		// The same accounts job runs twice with no ids. The contractcustomers stub answers the
		// first lookup with C1 auto-synced and C2 not, and the second lookup with {}. With no
		// customer found, the second call's pre-processor stops.
		JSONArray out = run("""
				'services':{'dbpRbLocalServicesdb/dbxdb_contractcustomers_get':[{'contractcustomers':[
				  {'coreCustomerId':'C1','autoSyncAccounts':'true'},{'coreCustomerId':'C2','autoSyncAccounts':'false'}]},{}],
				 'dbpProductServices/NewAccountProcessing':{'accounts':'A1'}},'calls':[%1$s,%1$s]"""
				.formatted(accountsCall("{}", product("A1", "CURRENT.ACCOUNT", ""), product("A2", "CURRENT.ACCOUNT", c2))));
		JSONObject first = out.getJSONObject(0);
		// Without given ids, the contract customers of the logged-in user are looked up by a
		// customerId filter.
		assertEquals("customerId eq U1", input(first, "dbxdb_contractcustomers_get").getString("$filter"));
		JSONObject sent = input(first, "NewAccountProcessing");
		assertEquals("U1", sent.getString("customerId"));
		// A1 alone goes to NewAccountProcessing. A2 belongs to C2, whose autoSyncAccounts is
		// false, and it is not sent.
		assertEquals(List.of("A1"), ids(new JSONArray(sent.getString("accounts"))));
		// With no customers, the pre-processor returns false and the result has no Accounts.
		assertFalse(out.getJSONObject(1).getBoolean("preProcessor"));
		assertFalse(out.getJSONObject(1).getJSONObject("result").has("Accounts"));
	}

	// Ids are matched whole; a group without products or an answer without accounts is no failure.
	@Test
	void onlyQualifyingAccountsAreSentAndOnlyReturnedOnesKeptOnce() throws Exception {
		// The NewAccountProcessing stub answers the first call with five ids and the second call
		// with {}. The second call runs only the post-processor, whose first Accounts group is
		// empty.
		JSONArray out = run("""
				'services':{'dbpProductServices/NewAccountProcessing':[{'accounts':'A1 A20 A3 A5 A6'},{}]},'calls':[%s,
				 {'postProcessor':'%sGetAccountsByCoreCustomerIdListConcPostProcessor','params':{'coreCustomerIdListString':'C1'},
				  'backend':{'LoopDataset':[{'Accounts':[{},{'products':[%s]}]}]}}]"""
				.formatted(accountsCall("{'coreCustomerIdList':'C1 C22'}", product("A1", "CURRENT.ACCOUNT", ""),
						product("A1", "CURRENT.ACCOUNT", ""), product("A2", "CURRENT.ACCOUNT", ""),
						product("A3", "UNKNOWN.PRODUCT", ""), product("A4", "CURRENT.ACCOUNT", "'availableFunds':''"),
						product("A5", "MORTGAGE", ""),
						product("A6", "CURRENT.ACCOUNT", "'customerDetails':[{'customerId':'C1','customerRole':'VIEWER'}]"),
						product("A7", "CURRENT.ACCOUNT", "'customerDetails':[{'customerId':'C2','customerRole':'OWNER'}]")),
						P, product("A1", "CURRENT.ACCOUNT", "")));
		JSONObject first = out.getJSONObject(0);
		// unknown type (A3), no funds (A4), excluded type (A5), a role not allowed (A6) and a customer not listed (A7) are not sent
		assertEquals(List.of("A1", "A1", "A2"), ids(new JSONArray(input(first, "NewAccountProcessing").getString("accounts"))));
		// A2 is not returned; A5 is excluded; the repeated arrangement of A1 appears once
		assertEquals(List.of("A1", "A3", "A6"), ids(first.getJSONObject("result").getJSONArray("Accounts")));
		// With no accounts in the answer, the second result holds an empty Accounts list instead
		// of an error.
		assertTrue(out.getJSONObject(1).getJSONObject("result").getJSONArray("Accounts").isEmpty());
	}

	@Test
	void flagsTotalsAndDefaultActionsFollowTheAccountAndItsNewness() throws Exception {
		// A1 is current, A2 savings, A3 a USD term deposit and A4 a loan pending closure.
		// newAccounts marks A2 as new for C1, and the default-actions stub returns VIEW.
		JSONObject out = run("""
				'services':{'dbpProductServices/NewAccountProcessing':{'accounts':'A1 A2 A3 A4','newAccounts':'C1:A2'},
				 'dbpRbLocalServicesdb/dbxdb_fetch_default_account_actions_proc':{'records':[{'defaultAccountActions':'VIEW'}]}},
				 'calls':[%s]""".formatted(accountsCall("{'coreCustomerIdList':'C1'}",
				product("A1", "CURRENT.ACCOUNT", "'customerReference':'Main','statement':'ESTATEMENT'"),
				product("A2", "SAVINGS.ACCOUNT", "'availableFunds':'50'"),
				product("A3", "TERM.DEPOSIT", "'principalBalance':'1000','currencyCode':'USD'"),
				product("A4", "PERSONAL.LOAN", "'arrangementStatus':'PENDING.CLOSURE','outstandingBalance':'300'"))))
				.getJSONObject(0);
		JSONObject a1 = byId(out, "A1"), a2 = byId(out, "A2"), a3 = byId(out, "A3"), a4 = byId(out, "A4");
		// customerReference becomes nickName, and an ESTATEMENT statement sets eStatementEnable. A
		// current account may be debited, so supportTransferFrom is 1. A1's available balance is
		// its funds of 100, and A1 is not listed in newAccounts.
		assertEquals(List.of("Main", "true", "1", "100", "false"), List.of(a1.getString("nickName"),
				a1.getString("eStatementEnable"), a1.getString("supportTransferFrom"), a1.getString("availableBalance"),
				a1.getString("isNew")));
		// SAVINGS.ACCOUNT is on the no-debit list, so supportTransferFrom is 0. As the new
		// account, A2 gets the default actions fetched for C1, serialized as a JSON array string.
		assertEquals(List.of("0", "true", "[\"VIEW\"]"), List.of(a2.getString("supportTransferFrom"), a2.getString("isNew"),
				a2.getString("actions")));
		// The term deposit is shown as Deposit and its principalBalance of 1000 is used as
		// availableBalance.
		assertEquals(List.of("Deposit", "1000"), List.of(a3.getString("accountType"), a3.getString("availableBalance")));
		// The loan A4 in PENDING.CLOSURE accepts no transfers in and hides its pay-due amount.
		assertEquals(List.of("0", "false"), List.of(a4.getString("supportTransferTo"), a4.getString("showPayDueAmount")));
		JSONObject totals = out.getJSONObject("result").getJSONArray("AccountBalance").getJSONObject(0);
		// netBalance is total available minus total outstanding: 150.0 - 300.0 = -150.0. The
		// totals are written as decimal strings.
		assertEquals(List.of("150.0", "300.0", "-150.0"), List.of(totals.getString("totalAvailableBalance"),
				totals.getString("totalOutStandingBalance"), totals.getString("netBalance")));
		// Default actions are fetched for the core customer that owns the new account.
		assertEquals("C1", input(out, "dbxdb_fetch_default_account_actions_proc").getString("_coreCustomerId"));
		// The new accounts are subscribed to alerts for the logged-in user, and accountsMap holds
		// A2 alone.
		JSONObject alerts = input(out, "subscribeAlertsCustom");
		assertEquals(List.of("A2", "U1"), List.of(alerts.getString("accountsMap"), alerts.getString("userId")));
	}

	// A new account whose default actions cannot be fetched is still new and subscribed.
	@Test
	void newAccountWithoutDefaultActionsIsStillNewAndSubscribedToAlerts() throws Exception {
		JSONObject out = run("""
				'services':{'dbpProductServices/NewAccountProcessing':{'accounts':'A1','newAccounts':'C1:A1'}},'calls':[%s]"""
				.formatted(accountsCall("{'coreCustomerIdList':'C1'}", product("A1", "CURRENT.ACCOUNT", "")))).getJSONObject(0);
		assertEquals("true", byId(out, "A1").getString("isNew"));
		assertEquals("A1", input(out, "subscribeAlertsCustom").getString("accountsMap"));
	}

	// An account without customer details is left out, not given the previous one's.
	@Test
	void dashboardTakesGivenCoreCustomersElseAutoSyncedElseAllContractCustomers() throws Exception {
		// The first call passes C7 C8 and gets three backend accounts. A2 has an empty
		// customerDetails list and A3 has none. The second call passes no ids, so its two
		// contract-customer lookups take the stub's two answers in order.
		JSONArray out = run("""
				'services':{'dbpRbLocalServicesdb/dbxdb_contractcustomers_get':[{},
				  {'contractcustomers':[{'coreCustomerId':'C1'},{'coreCustomerId':'C2'}]}]},
				'calls':[{'preProcessor':'%1$sGetAccountsByCoreCustomerIdListDashboardPreProcessor',
				 'postProcessor':'%1$sGetAccountsByCoreCustomerIdListDashBoardPostProcessor',
				 'params':{'coreCustomerIdList':'C7 C8'},'backend':{'Accounts':[%2$s,%3$s,
				  {'accountId':'A3','productId':'CURRENT.ACCOUNT','productName':'Current','arrangementId':'AR3','availableFunds':'1'}]}},
				 {'preProcessor':'%1$sGetAccountsByCoreCustomerIdListDashboardPreProcessor'}]"""
				.formatted(P, product("A1", "CURRENT.ACCOUNT", "'productName':'Current'"),
						product("A2", "CURRENT.ACCOUNT", "'productName':'Current','customerDetails':[]")));
		// In the dashboard pre-processor, the spaces between given ids become +.
		assertEquals("C7+C8", out.getJSONObject(0).getJSONObject("params").getString("coreCustomerIdList"));
		// The accounts for implicit processing go into requestParams as a JSON string. A1 is the
		// single entry, tagged with its owner C1 and its displayed type.
		JSONArray implicitAccounts = new JSONArray(out.getJSONObject(0).getJSONObject("requestParams").getString("accounts"));
		assertEquals(1, implicitAccounts.length());
		JSONObject implicit = implicitAccounts.getJSONObject(0);
		assertEquals(List.of("A1", "Checking", "C1"), List.of(implicit.getString("accountId"), implicit.getString("accountType"),
				implicit.getString("customerId")));
		// Apart from opstatus and httpStatusCode, the dashboard result carries nothing; the
		// accounts travel through requestParams.
		assertTrue(new JSONObject("{'opstatus':0,'httpStatusCode':200}").similar(out.getJSONObject(0).getJSONObject("result")));
		JSONArray calls = out.getJSONObject(1).getJSONArray("serviceCalls");
		// The auto-synced lookup comes back empty, so the pre-processor falls back to all contract
		// customers of the user, which supplies C1 and C2.
		assertEquals(List.of("customerId eq U1 and autoSyncAccounts eq 1", "customerId eq U1"), List.of(
				calls.getJSONObject(0).getJSONObject("input").getString("$filter"),
				calls.getJSONObject(1).getJSONObject("input").getString("$filter")));
		assertEquals("C1+C2", out.getJSONObject(1).getJSONObject("params").getString("coreCustomerIdList"));
	}

	@Test
	void accountDetailsAreAskedInPacketsAndNewOnesSubscribedToAlerts() throws Exception {
		// The accounts param is a JSON array kept inside a string. Each \' in it survives run's
		// quote swap as a \" escape within that string.
		String accounts = "'[{\\'accountId\\':\\'A1\\'},{\\'accountId\\':\\'A2\\'},{\\'accountId\\':\\'A3\\'}]'";
		String post = "GetAccountDetailsByAccountIdConcPostProcessor", a1 = product("A1", "SAVINGS.ACCOUNT", "");
		JSONArray out = run("'calls':[%s,%s]".formatted(
				loopCall("GetAccountDetailsByAccountIdListConcPreProcessor", post, "{'accounts':" + accounts + "}", a1),
				loopCall("", post, "{'loginUserId':'U1','newAccounts':'C1:A1'}", a1)));
		// With a packet size of 2, three account ids give the Account_id groups A1 A2 and A3.
		assertEquals(List.of("A1 A2", "A3"), out.getJSONObject(0).getJSONObject("params").getJSONArray("Account_id").toList());
		JSONObject first = byId(out.getJSONObject(0), "A1");
		assertEquals(List.of("Savings", "0", "false"), List.of(first.getString("accountType"),
				first.getString("supportTransferFrom"), first.getString("isNew")));
		// The second call has no pre-processor. Its loginUserId and newAccounts params make A1 new
		// and subscribe it to alerts for U1, while the first call, without newAccounts, left it
		// not new.
		assertEquals("true", byId(out.getJSONObject(1), "A1").getString("isNew"));
		JSONObject alerts = input(out.getJSONObject(1), "subscribeAlertsCustom");
		assertEquals(List.of("A1", "U1"), List.of(alerts.getString("accountsMap"), alerts.getString("userId")));
	}

	@Test
	void linkedAccountsOfGivenCoreCustomersAreListedAndAFailedLookupIsAnError() throws Exception {
		// The customeraccounts stub answers the first java service call with one linked account
		// and the second with {}. The service reports that empty answer as error 1200.
		JSONArray out = run("""
				'services':{'dbpRbLocalServicesdb/dbxdb_customeraccounts_get':[
				  {'customeraccounts':[{'Account_id':'A1','Customer_id':'U1','coreCustomerId':'C2'}]},{}]},
				'calls':[{'javaService':'%1$sGetAccountsFromCoreCustomerListJavaService','params':{'coreCustomerIdList':'C1 C2'}},
				 {'javaService':'%1$sGetAccountsFromCoreCustomerListJavaService','params':{'coreCustomerIdList':'C1'}}]"""
				.formatted(P));
		// Each core customer id is a quoted literal of the filter.
		assertEquals("Customer_id eq U1 and (coreCustomerId eq 'C1' or coreCustomerId eq 'C2')",
				input(out.getJSONObject(0), "dbxdb_customeraccounts_get").getString("$filter"));
		JSONObject account = out.getJSONObject(0).getJSONObject("result").getJSONArray("Accounts").getJSONObject(0);
		// The linked account's id is returned as both accountId and account_id, together with its
		// core customer.
		assertEquals(List.of("A1", "A1", "C2"), List.of(account.getString("accountId"), account.getString("account_id"),
				account.getString("coreCustomerId")));
		assertEquals("1200", out.getJSONObject(1).getJSONObject("result").getString("dbpErrCode"));
	}

	@Test
	void enhancedAccountDetailsAndHistoricalTransactionsPassThrough() throws Exception {
		// Both post-processors return the backend answer unchanged. The historical transactions
		// one also stores that answer in the session under HistoricalTransactions.
		JSONArray out = run("""
				'calls':[{'preProcessor':'%1$sGetAccountDetailsByAccountIdListEnhPreProcessor',
				 'postProcessor':'%1$sGetAccountDetailsByAccountIdEnhPostProcessor','backend':{'opstatus':0,'Accounts':[{'accountId':'A1'}]}},
				 {'postProcessor':'%1$sGetHistoricalTransactionsPostProcessor','backend':{'opstatus':0,'results':[{'transactionId':'T1'}]}}]"""
				.formatted(P));
		assertTrue(new JSONObject("{'opstatus':0,'Accounts':[{'accountId':'A1'}]}").similar(out.getJSONObject(0).getJSONObject("result")));
		assertTrue(new JSONObject("{'opstatus':0,'results':[{'transactionId':'T1'}]}").similar(out.getJSONObject(1).getJSONObject("result")));
		assertTrue(out.getJSONObject(1).getJSONObject("session").getString("HistoricalTransactions").contains("T1"));
	}
}
