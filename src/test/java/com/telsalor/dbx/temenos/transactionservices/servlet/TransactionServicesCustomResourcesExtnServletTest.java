/*
 * Starts TransactionServicesCustomResourcesExtnServlet through MiddlewareHost.run with the
 * PAYMENT_BACKEND server property set, and expects the run to report it as initialized.
 */
package com.telsalor.dbx.temenos.transactionservices.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.MiddlewareHost;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TransactionServicesCustomResourcesExtnServletTest {

	@Test
	void servletInitialisesWithThePaymentBackendSet() throws Exception {
		JSONObject out = MiddlewareHost.run(new JSONObject("""
				{"serverProperties":{"PAYMENT_BACKEND":"T24"},"calls":[{"servlet":
				 "com.telsalor.dbx.temenos.transactionservices.servlet.TransactionServicesCustomResourcesExtnServlet"}]}"""))
				.getJSONObject(0);
		// Here the result is a plain string, not an object.
		assertEquals("initialized", out.getString("result"));
	}
}
