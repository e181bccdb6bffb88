/*
 * Logs the coreCustomerIdList request parameter at debug level and always returns true, leaving
 * params, request and result as they arrived.
 */
package com.telsalor.dbx.temenos.accounts;

import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class GetAccountDetailsByAccountIdListEnhPreProcessor implements DataPreProcessor2,TemenosConstants {

	private static final Logger logger = Logger.getLogger(GetAccountDetailsByAccountIdListEnhPreProcessor.class);

	@SuppressWarnings("rawtypes")
	@Override
	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response,Result result) throws Exception {

		// When coreCustomerIdList is absent, string concatenation logs it as the text null rather
		// than failing.
		logger.debug(">>>>>>GetAccountDetailsByAccountIdListEnhPreProcessor"+request.getParameter("coreCustomerIdList"));
			return true;
		
		
	}

}
