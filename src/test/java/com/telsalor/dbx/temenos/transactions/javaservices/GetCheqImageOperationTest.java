/*
 * Checks that GetCheqImageOperation logs in to the cheque-image service once, keeps the token in
 * the session for later calls of the same run, and refreshes it once it has expired. Three
 * identical calls share one run, and the list of operations recorded per call shows whether a
 * login, a refresh or only the image fetch took place.
 */
package com.telsalor.dbx.temenos.transactions.javaservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.MiddlewareHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class GetCheqImageOperationTest {

	/** Three cheque-image calls in one session; the login answers with a token of the given lifetime (seconds). */
	private static JSONArray threeCalls(int expiresIn) throws Exception {
		// The same call text is placed three times into the calls array by formatted, after the
		// login lifetime.
		String call = """
				{"javaService":"com.telsalor.dbx.temenos.transactions.javaservices.GetCheqImageOperation",
				 "params":{"accountId":"100","chequeNumber":"7"}}""";
		return MiddlewareHost.run(new JSONObject("""
				{"serverProperties":{"SMARTCLEAR_LOGIN_USERNAME":"svc","SMARTCLEAR_LOGIN_PASSWORD":"pw"},
				 "services":{"CheckImageApi/authtoken":{"token":"T1","token_type":"Bearer","expires_in":%d},
				  "CheckImageApi/refreshToken":{"token":"T2","token_type":"Bearer","expires_in":3600},
				  "CheckImageApi/getCheque":{"cheque":{"image":"QUJD"}}},
				 "calls":[%s,%s,%s]}""".formatted(expiresIn, call, call, call)));
	}

	/**
	 * Collects the operation name of each recorded service call, in call order, for comparison
	 * with an expected sequence.
	 */
	private static List<String> operations(JSONObject output) {
		List<String> operations = new ArrayList<>();
		for (Object call : output.getJSONArray("serviceCalls")) {
			operations.add(((JSONObject) call).getString("operation"));
		}
		return operations;
	}

	@Test
	void chequeImageLogsInOnceAndKeepsTheTokenInSession() throws Exception {
		JSONArray outs = threeCalls(3600);
		JSONObject first = outs.getJSONObject(0);
		assertEquals("QUJD", first.getJSONObject("result").getString("image"));
		// The image is lifted out of its cheque wrapper, so no cheque key is left in the result.
		assertFalse(first.getJSONObject("result").has("cheque"));
		assertEquals(List.of("authtoken", "getCheque"), operations(first));
		JSONArray calls = first.getJSONArray("serviceCalls");
		// The login credentials come from the two server properties.
		assertEquals("svc", calls.getJSONObject(0).getJSONObject("input").getString("username"));
		assertEquals("pw", calls.getJSONObject(0).getJSONObject("input").getString("password"));
		assertEquals("7", calls.getJSONObject(1).getJSONObject("input").getString("chequeNumber"));
		// The second call reuses the session token and makes no authtoken call.
		assertEquals(List.of("getCheque"), operations(outs.getJSONObject(1)));
	}

	@Test
	void expiredTokenIsRefreshedWithTheOldTokenAndTheNewOneIsKept() throws Exception {
		JSONArray outs = threeCalls(-60);
		assertEquals(List.of("authtoken", "getCheque"), operations(outs.getJSONObject(0)));
		assertEquals(List.of("refreshToken", "getCheque"), operations(outs.getJSONObject(1)));
		// The refresh is authorised by the old token T1 as the plain Authorization header value.
		assertEquals("T1", outs.getJSONObject(1).getJSONArray("serviceCalls").getJSONObject(0).getJSONObject("headers")
				.getString("Authorization"));
		// The third call uses T2 from the refresh, which lives 3600 seconds, so there is no
		// further login or refresh.
		assertEquals(List.of("getCheque"), operations(outs.getJSONObject(2)));
		assertEquals("QUJD", outs.getJSONObject(2).getJSONObject("result").getString("image"));
	}
}
