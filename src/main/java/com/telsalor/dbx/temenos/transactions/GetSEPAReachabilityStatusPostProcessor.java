/*
 * Post-processor for a SEPA reachability check that turns the sepaMember flag of a successful
 * result from NO or YES into N or Y, ignoring case and leaving other values as they are. A
 * non-zero or missing opstatus is only logged as a failure, and the result passes through
 * unchanged.
 */
package com.telsalor.dbx.temenos.transactions;

import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import org.apache.log4j.Logger;

public class GetSEPAReachabilityStatusPostProcessor implements DataPostProcessor2 {
	Logger logger = Logger.getLogger(GetSEPAReachabilityStatusPostProcessor.class);
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		
		logger.debug("*********************** GetSEPAReachabilityStatusPostProcessor initial result:" + ResultToJSON.convert(result));
		logger.debug("*********************** GetSEPAReachabilityStatusPostProcessor response:" + response.getResponse());
		// opstatus is compared with the string 0, so a missing param counts as a failure too.
		if(!"0".equals(result.getParamValueByName("opstatus"))) {
			//service failure
			logger.error("***************** SEPA REACHABILITY STATUS FOR BIC: " +request.getParameter("bic") + " IS SERVICE FAILED");
		}
		else {
			String sepaMember = result.getParamByName("sepaMember").getValue();
			if(sepaMember.equalsIgnoreCase("NO"))
				result.getParamByName("sepaMember").setValue("N");
			else if(sepaMember.equalsIgnoreCase("YES"))
				result.getParamByName("sepaMember").setValue("Y");
		}
		logger.debug("*********************** GetSEPAReachabilityStatusPostProcessor final result:" + ResultToJSON.convert(result));
		// Logged at error level on every call, so the final flag for each bic shows even when
		// debug logging is off.
		logger.error("***************** SEPA REACHABILITY STATUS FOR BIC: " +request.getParameter("bic") + " IS " + result.getParamValueByName("sepaMember"));
		return result;
	}

}
