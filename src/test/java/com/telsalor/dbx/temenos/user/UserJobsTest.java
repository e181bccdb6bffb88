/*
 * Covers GetUserInfo, the two user post-processors and SetPreferredLanguage through
 * MiddlewareHost.run. Each run names server properties, the logged-in user, backend answers and
 * one call, and the helpers return that call's output with its recorded service calls, result and
 * session. The GetUserInfo tests follow its choice of path. A self user with a core id goes
 * straight to orchestration, and an admin's input is mapped through local lookups. A user without
 * core identifiers is built from the local user procedure, and one with an identifier but no
 * BackendId gets an error. The post-processor tests check how core phones, emails, names and
 * country are merged into the user record.
 */
package com.telsalor.dbx.temenos.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.MiddlewareHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class UserJobsTest {

	/**
	 * Written as a bare key/value pair, so each test splices it into its own object after the
	 * opening brace. BRANCH_ID_REFERENCE is the company id used when no identifier supplies one.
	 */
	private static final String PROPS = """
			"serverProperties":{"DBX_SCHEMA_NAME":"dbxdb","BackendType":"T24","BRANCH_ID_REFERENCE":"GB0010001"}""";

	/** The local user procedure's answer: linked customers, security questions, address, contacts, preferences, customer, status. */
	private static final String DBX_USER = """
			"dbpRbLocalServicesdb/dbxdb_user_get_proc":{"opstatus":0,
			  "records":[{"coreCustomerId":"100100"},{"coreCustomerId":"100200"}],"records1":[{"question":"q1"}],
			  "records2":[{"country":"GB"}],
			  "records3":[{"Type_id":"COMM_TYPE_PHONE","Value":"44-7700900999-12"},{"Type_id":"COMM_TYPE_EMAIL","Value":"ann@dbx.com"},
			    {"Type_id":"COMM_TYPE_FAX","Value":"1"}],
			  "records4":[{"DefaultLanguage":"en_GB"}],
			  "records5":[{"id":"42","FirstName":"Ann","LastName":"Roy","CountryCode":"GB","lastlogintime":"2024-03-01 10:15:30.0"}],
			  "records6":[{"lockCount":"0"}]},
			"dbpRbLocalServicesdb/dbxdb_customerfeedback_create_proc":{"records":[{"feedbackID":"F1"}]}""";

	/**
	 * Runs one description and returns the output of its first call; every test here makes a
	 * single call.
	 */
	private static JSONObject run(String runFile) throws Exception {
		return MiddlewareHost.run(new JSONObject(runFile)).getJSONObject(0);
	}

	private static JSONObject call(JSONObject output, int index) {
		return output.getJSONArray("serviceCalls").getJSONObject(index);
	}

	/**
	 * Returns the first record of the result's user array, where the built user is placed.
	 */
	private static JSONObject user(JSONObject output) {
		return output.getJSONObject("result").getJSONArray("user").getJSONObject(0);
	}

	@Test
	void selfUserWithCoreIdGetsOrchestratedDetailsWithPrimaryCustomerFirst() throws Exception {
		// backendIdentifiers gives core id 100100 with company GB0010002. The orchestration answer
		// lists a non-primary customer before the primary one.
		JSONObject out = run("{" + PROPS + """
				,"user":{"user_id":"42","UserName":"ann","CustomerType_id":"TYPE_ID_RETAIL","isSuperAdmin":"false",
				  "backendIdentifiers":{"T24":[{"BackendId":"100100","CompanyId":"GB0010002","sequenceNumber":"1"}]}},
				"services":{"CommonOrchestrationService/getUserDetailsOrchEnh":{"user":[{"FirstName":"Ann",
				  "customers":[{"coreCustomerId":"100","isPrimary":"false"},{"coreCustomerId":"300","isPrimary":"true"}]}]}},
				"calls":[{"javaService":"com.telsalor.dbx.temenos.user.GetUserInfo"}]}""");
		// Only the orchestration call is made, because the user already carries a core id.
		assertEquals(1, out.getJSONArray("serviceCalls").length());
		JSONObject orch = call(out, 0);
		assertEquals("getUserDetailsOrchEnh", orch.getString("operation"));
		JSONObject input = orch.getJSONObject("input");
		// The core id is sent under both Customer_id and customerId, with the login user id
		// alongside.
		assertEquals("100100", input.getString("Customer_id"));
		assertEquals("100100", input.getString("customerId"));
		assertEquals("42", input.getString("loginUserId"));
		// The identifier's CompanyId travels as the companyId header instead of the branch
		// property.
		assertEquals("GB0010002", orch.getJSONObject("headers").getString("companyId"));
		// Customers are reordered so the primary one, 300, comes first.
		assertEquals("300", user(out).getJSONArray("customers").getJSONObject(0).getString("coreCustomerId"));
		// The session keeps a customer JSON string whose firstName comes from the orchestration
		// FirstName.
		assertEquals("Ann", new JSONObject(out.getJSONObject("session").getString("customer")).getString("firstName"));
	}

	@Test
	void adminInputFoundAsLocalCustomerIsMappedToItsCoreId() throws Exception {
		// isSuperAdmin is TRUE here and true in the next test, and both take the admin path. The
		// first backend-identifier lookup answers empty and the second finds the core id.
		JSONObject out = run("{" + PROPS + """
				,"user":{"user_id":"admin1","isSuperAdmin":"TRUE"},
				"services":{"dbpRbLocalServicesdb/dbxdb_backendidentifier_get":[{},
				    {"backendidentifier":[{"BackendId":"100100","CompanyId":"GB0010002"}]}],
				  "dbpRbLocalServicesdb/dbxdb_customer_get":{"customer":[{"id":"42"}]},
				  "CommonOrchestrationService/getUserDetailsOrchEnhForAdmin":{"user":[{"FirstName":"Ann"}]}},
				"calls":[{"javaService":"com.telsalor.dbx.temenos.user.GetUserInfo","params":{"Customer_id":"42"}}]}""");
		// The lookups run in order: the input as a core id, then as a local customer id (found as
		// 42), then that customer's backend identifier. String ids are quoted in these filters.
		assertEquals("BackendType eq T24 and BackendId eq '42'", call(out, 0).getJSONObject("input").getString("$filter"));
		assertEquals("id eq '42'", call(out, 1).getJSONObject("input").getString("$filter"));
		assertEquals("BackendType eq T24 and Customer_id eq '42'", call(out, 2).getJSONObject("input").getString("$filter"));
		JSONObject orch = call(out, 3);
		assertEquals("getUserDetailsOrchEnhForAdmin", orch.getString("operation"));
		// The found BackendId and CompanyId drive the admin orchestration call.
		assertEquals("100100", orch.getJSONObject("input").getString("Customer_id"));
		assertEquals("GB0010002", orch.getJSONObject("headers").getString("companyId"));
		assertEquals("Ann", user(out).getString("FirstName"));
	}

	@Test
	void adminInputUnknownEverywhereIsUsedAsCoreIdWithConfiguredBranch() throws Exception {
		// No services are given, so every lookup finds nothing.
		JSONObject out = run("{" + PROPS + """
				,"user":{"user_id":"admin1","isSuperAdmin":"true"},
				"calls":[{"javaService":"com.telsalor.dbx.temenos.user.GetUserInfo","params":{"Customer_id":"999"}}]}""");
		// The identifier-by-customer lookup is skipped because no local customer was found, which
		// leaves two lookups and the orchestration call.
		assertEquals(3, out.getJSONArray("serviceCalls").length());
		JSONObject orch = call(out, 2);
		assertEquals("getUserDetailsOrchEnhForAdmin", orch.getString("operation"));
		// The raw input 999 is used as the core id, and the company header falls back to
		// BRANCH_ID_REFERENCE.
		assertEquals("999", orch.getJSONObject("input").getString("Customer_id"));
		assertEquals("GB0010001", orch.getJSONObject("headers").getString("companyId"));
	}

	@Test
	void coreIdentifierWithoutBackendIdGivesGenericErrorWithoutCalls() throws Exception {
		// The identifier has a CompanyId but no BackendId.
		JSONObject out = run("""
				{"user":{"user_id":"42","backendIdentifiers":{"T24":[{"CompanyId":"GB0010001"}]}},
				"calls":[{"javaService":"com.telsalor.dbx.temenos.user.GetUserInfo"}]}""");
		// Error 20041 is returned before any backend call is made.
		assertEquals(20041, out.getJSONObject("result").getInt("dbpErrCode"));
		assertEquals(0, out.getJSONArray("serviceCalls").length());
	}

	/** Also guards that currencyCode stays the country's currency and lastlogintime is converted. */
	@Test
	void digitalOnlyUserIsBuiltFromDbxRecordKeepingCurrencyAndConvertingLastLogin() throws Exception {
		// The user has no backendIdentifiers, so details come from the local user procedure's
		// numbered record sets, and a feedback record is created.
		JSONObject out = run("{" + PROPS + """
				,"user":{"user_id":"42","UserName":"ann","isSuperAdmin":"false"},"services":{""" + DBX_USER + """
				},"calls":[{"javaService":"com.telsalor.dbx.temenos.user.GetUserInfo",
				  "headers":{"X-Kony-ReportingParams":"%7B%22did%22%3A%22dev1%22%7D"}}]}""");
		// The procedure is keyed by the user id as _customerId.
		assertEquals("42", call(out, 0).getJSONObject("input").getString("_customerId"));
		// The second call carries the device id from the URL-encoded reporting-params header as
		// _dId.
		assertEquals("dev1", call(out, 1).getJSONObject("input").getString("_dId"));
		JSONObject user = user(out);
		// The currency follows the country GB, giving GBP.
		assertEquals("GBP", user.getString("currencyCode"));
		// A space-separated timestamp with a .0 fraction comes back in ISO form with a T and no
		// fraction.
		assertEquals("2024-03-01T10:15:30", user.getString("lastlogintime"));
		assertEquals("Telsalor Bank", user.getString("bankName"));
		assertEquals("en_GB", user.getString("DefaultLanguage"));
		// A non-empty security-question record set gives true.
		assertEquals("true", user.getString("isSecurityQuestionConfigured"));
		assertEquals("F1", user.getString("feedbackUserId"));
		// The dash-separated phone value splits into country code 44, number and extension 12.
		JSONObject phone = user.getJSONArray("ContactNumbers").getJSONObject(0);
		assertEquals("44", phone.getString("phoneCountryCode"));
		assertEquals("7700900999", phone.getString("Value"));
		assertEquals("12", phone.getString("phoneExtension"));
		// Exactly one email id is built, and both linked customers from records are kept.
		assertEquals(1, user.getJSONArray("EmailIds").length());
		assertEquals(2, user.getJSONArray("customers").length());
	}

	@Test
	void orchPostProcessorMergesCorePhoneEmailsCountryAndDbxCustomer() throws Exception {
		// The backend payload gives a full name, a country name with an apostrophe, two core
		// phones (the second preferred) and two core emails (the first preferred).
		JSONObject out = run("{" + PROPS + """
				,"user":{"user_id":"42","UserName":"ann"},"services":{""" + DBX_USER + """
				  ,"dbpRbLocalServicesdb/dbxdb_backendidentifier_get":{"backendidentifier":[{"Customer_id":"42","BackendId":"100200"}]},
				  "dbpRbLocalServicesdb/dbxdb_country_get":{"country":[{"Code":"GB"}]}},
				"calls":[{"postProcessor":"com.telsalor.dbx.temenos.user.GetUserOrchPostProcessorCustom",
				  "backend":{"user":[{"customerName":"Ann Lee Roy","Addresses":[{"country":"Bob's Land"}]}],
				    "mobilePhoneNumbers":[{"mobilePhonePrefix":"44","mobilePhoneNumber":"7700900000"},
				      {"mobilePhonePrefix":"44","mobilePhoneNumber":"7700900123","mobilePhonePreferred":"true"}],
				    "emails":[{"email":"a@core.com","emailPreferred":"true"},{"email":"b@core.com"}]}}]}""");
		// This backend-identifier filter puts the customer id unquoted and is keyed by
		// Customer_id, unlike the admin lookups.
		assertEquals("Customer_id eq 42 and BackendType eq T24", call(out, 0).getJSONObject("input").getString("$filter"));
		// The fourth call looks the country up by name, with the apostrophe doubled inside the
		// quoted literal.
		assertEquals("Name eq 'Bob''s Land'", call(out, 3).getJSONObject("input").getString("$filter"));
		JSONObject user = user(out);
		// customerName is split at the first space: the first word becomes FirstName and the rest
		// LastName.
		assertEquals("Ann", user.getString("FirstName"));
		assertEquals("Lee Roy", user.getString("LastName"));
		// The country code GB resolves to currency GBP, and the country lookup answer supplies the
		// address CountryCode.
		assertEquals("GBP", user.getString("currencyCode"));
		assertEquals("Telsalor Bank", user.getString("bankName"));
		assertEquals("GB", user.getJSONArray("Addresses").getJSONObject(0).getString("CountryCode"));
		JSONArray phones = user.getJSONArray("ContactNumbers");
		// The local record's phone stays first and the preferred core phone is added, marked
		// primary; the non-preferred core phone is not added.
		assertEquals(2, phones.length());
		assertEquals("7700900999", phones.getJSONObject(0).getString("Value"));
		assertEquals("7700900123", phones.getJSONObject(1).getString("Value"));
		assertEquals("true", phones.getJSONObject(1).getString("isPrimary"));
		JSONArray emails = user.getJSONArray("EmailIds");
		// The first email is primary and the second is not.
		assertEquals("true", emails.getJSONObject(0).getString("isPrimary"));
		assertEquals("false", emails.getJSONObject(1).getString("isPrimary"));
		// Customers are flagged against BackendId 100200, so the local record's second customer,
		// 100200, is the primary one.
		JSONArray customers = user.getJSONArray("customers");
		assertEquals("false", customers.getJSONObject(0).getString("isPrimary"));
		assertEquals("true", customers.getJSONObject(1).getString("isPrimary"));
	}

	@Test
	void orchPostProcessorForAdminWithoutCustomerSkipsDbxAndKeepsPrimaryPhoneAndRawCountry() throws Exception {
		// An admin with no customer present: the user already has a primary phone and email, and
		// the address holds a country name that the country lookup does not know.
		JSONObject out = run("""
				{"calls":[{"postProcessor":"com.telsalor.dbx.temenos.user.GetUserOrchPostProcessorCustom",
				  "params":{"isSuperAdmin":"true","isCustomerPresent":"false"},
				  "backend":{"user":[{"Addresses":[{"country":"Atlantis"}],"ContactNumbers":[{"Value":"111","isPrimary":"true"}],
				    "EmailIds":[{"Value":"ann@bank.com","isPrimary":"true"}]}],
				    "mobilePhoneNumbers":[{"mobilePhonePrefix":"44","mobilePhoneNumber":"7700900123","mobilePhonePreferred":"true"}],
				    "emails":[{"email":"a@core.com","emailPreferred":"true"}]}}]}""");
		// Only the country lookup runs; the local user procedure and the identifier lookup are
		// skipped.
		assertEquals(1, out.getJSONArray("serviceCalls").length());
		assertEquals("dbxdb_country_get", call(out, 0).getString("operation"));
		JSONObject user = user(out);
		// With no country match, the raw country text is kept as CountryCode.
		assertEquals("Atlantis", user.getJSONArray("Addresses").getJSONObject(0).getString("CountryCode"));
		JSONArray phones = user.getJSONArray("ContactNumbers");
		// The existing primary phone is kept alone and the preferred core phone is not added.
		assertEquals(1, phones.length());
		assertEquals("111", phones.getJSONObject(0).getString("Value"));
		// As in the older post-processor: the primary email already there is kept alone
		assertEquals(1, user.getJSONArray("EmailIds").length());
		assertEquals("ann@bank.com", user.getJSONArray("EmailIds").getJSONObject(0).getString("Value"));
		// No bank name is set on this path.
		assertFalse(user.has("bankName"));
	}

	@Test
	void olderPostProcessorTakesCorePhoneFromUserDetailsCall() throws Exception {
		// The older post-processor fetches core contact details itself, through getUserDetails.
		JSONObject out = run("""
				{"services":{"T24JSON/getUserDetails":{"mobilePhoneNumbers":[
				    {"mobilePhonePrefix":"44","mobilePhoneNumber":"7700900123","mobilePhonePreferred":"true"}]}},
				"calls":[{"postProcessor":"com.telsalor.dbx.temenos.user.GetUserPostProcessorCustom",
				  "params":{"isSuperAdmin":"true","isCustomerPresent":"false"},"backend":{"user":[{"customerId":"100100"}]}}]}""");
		// The customerId from the user record is the lookup key.
		assertEquals("100100", call(out, 0).getJSONObject("input").getString("customerId"));
		JSONObject phone = user(out).getJSONArray("ContactNumbers").getJSONObject(0);
		// The core prefix and number become phoneCountryCode and Value.
		assertEquals("44", phone.getString("phoneCountryCode"));
		assertEquals("7700900123", phone.getString("Value"));
	}

	@Test
	void olderPostProcessorKeepsPrimaryEmailAlreadyInUserRecord() throws Exception {
		// The core answer has a preferred email, but the user record already holds a primary one.
		JSONObject out = run("""
				{"services":{"T24JSON/getUserDetails":{"emails":[{"email":"a@core.com","emailPreferred":"true"}]}},
				"calls":[{"postProcessor":"com.telsalor.dbx.temenos.user.GetUserPostProcessorCustom",
				  "params":{"isSuperAdmin":"true","isCustomerPresent":"false"},
				  "backend":{"user":[{"customerId":"100100","EmailIds":[{"Value":"ann@bank.com","isPrimary":"true"}]}]}}]}""");
		JSONArray emails = user(out).getJSONArray("EmailIds");
		// Only the email already in the record remains.
		assertEquals(1, emails.length());
		assertEquals("ann@bank.com", emails.getJSONObject(0).getString("Value"));
	}

	@Test
	void preferredLanguageIsKeptInSession() throws Exception {
		// SetPreferredLanguage stores the language in the session and answers opstatus 0.
		JSONObject out = run("""
				{"calls":[{"javaService":"com.telsalor.dbx.temenos.user.SetPreferredLanguage","params":{"preferredLanguage":"fr_FR"}}]}""");
		assertEquals(0, out.getJSONObject("result").getInt("opstatus"));
		assertEquals("fr_FR", out.getJSONObject("session").getString("preferredLanguage"));
	}
}
