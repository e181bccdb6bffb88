/*
 * Runs NewChequeBookRequestPostprocessor through MiddlewareHost on canned backend answers and
 * checks the result it builds. A successful answer is reshaped into a body that merges header and
 * body fields, with the override and its messages carried as JSON strings. A failed header instead
 * puts the error's code and message on the result itself.
 */
package com.telsalor.dbx.temenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.MiddlewareHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class NewChequeBookRequestPostprocessorTest {

	/**
	 * Wraps one backend answer in a run file with a single postProcessor call and returns that
	 * call's result. The backend text is spliced in raw by formatted, so it must already be valid
	 * JSON.
	 */
	private static JSONObject result(String backend) throws Exception {
		return MiddlewareHost.run(new JSONObject("""
				{"calls":[{"postProcessor":"com.telsalor.dbx.temenos.NewChequeBookRequestPostprocessor","backend":%s}]}"""
				.formatted(backend))).getJSONObject(0).getJSONObject("result");
	}

	@Test
	void chequeBookAnswerIsReshapedIntoBodyWithTheOverride() throws Exception {
		JSONObject body = result("""
				{"header":{"id":"CHQ1","status":"success","chequeTransactionId":"TX9",
				  "override":{"overrideDetails":[{"id":"O1","description":"Charge applies"}]}},
				 "body":{"numberOfLeaves":"25"},"opstatus":0,"httpStatusCode":200}""").getJSONObject("body");
		assertEquals("TX9", body.getString("chequeTransactionId"));
		assertEquals("25", body.getString("numberOfLeaves"));
		assertEquals(0, body.getInt("opstatus"));
		// messageDetails and override come back as strings that hold JSON, so they are parsed
		// again before reading; the override description reappears as a message entry.
		assertEquals("Charge applies", new JSONArray(body.getString("messageDetails")).getJSONObject(0)
				.getString("message"));
		assertEquals("O1", new JSONObject(body.getString("override")).getJSONArray("overrideDetails").getJSONObject(0)
				.getString("id"));
	}

	@Test
	void coreBankingErrorIsReportedOnTheResult() throws Exception {
		JSONObject result = result("""
				{"header":{"status":"failed"},"error":{"errorDetails":[{"code":"E-1","message":"Invalid account"}]},
				 "body":{},"opstatus":0}""");
		assertEquals("E-1", result.getString("dbpErrCode"));
		assertEquals("Invalid account", result.getString("errmsg"));
		// The body is still reshaped on failure, so it has a chechTransactionId key although the
		// failed header carried no id.
		assertTrue(result.getJSONObject("body").has("chequeTransactionId"));
	}
}
