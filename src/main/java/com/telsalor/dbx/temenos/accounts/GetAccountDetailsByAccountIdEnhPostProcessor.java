/*
 * Logs the incoming result at debug level and passes it back unchanged, adding, removing and
 * reshaping nothing.
 */
package com.telsalor.dbx.temenos.accounts;

import com.kony.dbx.BasePostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import org.apache.log4j.Logger;

public class GetAccountDetailsByAccountIdEnhPostProcessor extends BasePostProcessor implements AccountsConstants {

	private static final Logger logger = Logger.getLogger(GetAccountDetailsByAccountIdEnhPostProcessor.class);

	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {

		logger.debug("GetAccountDetailsByAccountIdEnhPostProcessor  start");
		// The whole result is serialised to JSON for this message even when debug logging is off,
		// because the string is built before the call.
		logger.debug(" GetAccountDetailsByAccountIdEnhPostProcessor response : " + ResultToJSON.convert(result));

		return result;
	}

}
