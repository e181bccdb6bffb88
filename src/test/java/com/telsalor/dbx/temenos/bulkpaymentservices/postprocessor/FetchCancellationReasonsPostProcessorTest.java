/*
 * Checks that FetchCancellationReasonsPostProcessor takes its reasons from the
 * CANCELLATION_REASONS_LIST server property. The backend answer holds only opstatus 0, yet the
 * result carries the configured reasons array in order, checked here by its second entry.
 */
package com.telsalor.dbx.temenos.bulkpaymentservices.postprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.MiddlewareHost;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FetchCancellationReasonsPostProcessorTest {

	@Test
	void reasonsComeFromTheServerProperty() throws Exception {
		JSONObject result = MiddlewareHost.run(new JSONObject("""
				{"serverProperties":{"CANCELLATION_REASONS_LIST":{"reasons":[{"id":"R1","text":"Duplicate"},{"id":"R2","text":"Wrong amount"}]}},
				 "calls":[{"postProcessor":"com.telsalor.dbx.temenos.bulkpaymentservices.postprocessor.FetchCancellationReasonsPostProcessor",
				  "backend":{"opstatus":0}}]}""")).getJSONObject(0).getJSONObject("result");
		assertEquals("Wrong amount", result.getJSONArray("reasons").getJSONObject(1).getString("text"));
	}
}
