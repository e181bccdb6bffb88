/*
 * Runs two transaction post-processors on canned backend answers. The SEPA reachability one turns
 * a YES membership answer into the flag Y. The SWIFT code orchestration one replaces the
 * orchestration's general errmsg with the message of the step whose own opstatus is non-zero.
 */
package com.telsalor.dbx.temenos.transactions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.MiddlewareHost;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SwiftAndSepaPostProcessorsTest {

	/**
	 * Runs the given run file and returns the first call's result.
	 */
	private static JSONObject result(String runFile) throws Exception {
		return MiddlewareHost.run(new JSONObject(runFile)).getJSONObject(0).getJSONObject("result");
	}

	@Test
	void sepaMemberAnswerBecomesYesNoFlag() throws Exception {
		JSONObject result = result("""
				{"calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.GetSEPAReachabilityStatusPostProcessor",
				  "params":{"bic":"DEUTDEFF"},"backend":{"opstatus":0,"sepaMember":"YES"}}]}""");
		assertEquals("Y", result.getString("sepaMember"));
	}

	@Test
	void failedSwiftStepLiftsItsErrorMessage() throws Exception {
		JSONObject result = result("""
				{"calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.GetSwiftCodeOrchPostProcessor",
				  "backend":{"opstatus":8009,"errmsg":"orchestration failed","opstatus_getSwiftCode":1012,
				  "errmsg_getSwiftCode":"BIC not found","opstatus_getIBANStructure":0}}]}""");
		// The SWIFT step has opstatus 1012, so its errmsg_getSwiftCode replaces the
		// orchestration's message.
		assertEquals("BIC not found", result.getString("errmsg"));
	}

	@Test
	void failedIbanStepIsUsedWhenSwiftStepSucceeded() throws Exception {
		// With opstatus_getSwiftCode 0 the SWIFT step has nothing to lift, so
		// errmsg_getIBANStructure is used.
		JSONObject result = result("""
				{"calls":[{"postProcessor":"com.telsalor.dbx.temenos.transactions.GetSwiftCodeOrchPostProcessor",
				  "backend":{"opstatus":8009,"errmsg":"orchestration failed","opstatus_getSwiftCode":0,
				  "opstatus_getIBANStructure":1012,"errmsg_getIBANStructure":"IBAN invalid"}}]}""");
		assertEquals("IBAN invalid", result.getString("errmsg"));
	}
}
