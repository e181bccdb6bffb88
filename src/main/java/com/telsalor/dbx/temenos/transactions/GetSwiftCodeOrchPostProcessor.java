/*
 * Post-processor for an orchestrated SWIFT code and IBAN structure lookup that, when the combined
 * opstatus is not 0, copies a child service's error text into the top-level errmsg. The
 * getSwiftCode error is checked first, and the getIBANStructure error is used only if the first
 * gives none. The result is otherwise returned as received, and the sepaMember value is logged on
 * every call.
 */
package com.telsalor.dbx.temenos.transactions;

import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import org.apache.log4j.Logger;

public class GetSwiftCodeOrchPostProcessor implements DataPostProcessor2 {
	Logger logger = Logger.getLogger(GetSwiftCodeOrchPostProcessor.class);
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		
		logger.debug("*********************** GetSwiftCodeOrchPostProcessor initial result:" + ResultToJSON.convert(result));
		if(!"0".equals(result.getParamValueByName("opstatus"))) {
			//service failure
			if(!"0".equals(result.getParamValueByName("opstatus_getSwiftCode")) && null != result.getParamByName("errmsg_getSwiftCode") && !"".equals(result.getParamValueByName("errmsg_getSwiftCode"))) {
				result.getParamByName("errmsg").setValue(result.getParamValueByName("errmsg_getSwiftCode"));
			}
			else if(!"0".equals(result.getParamValueByName("opstatus_getIBANStructure")) && null != result.getParamByName("errmsg_getIBANStructure") && !"".equals(result.getParamValueByName("errmsg_getIBANStructure"))) {
				result.getParamByName("errmsg").setValue(result.getParamValueByName("errmsg_getIBANStructure"));
				logger.error("***************** SEPA MEMBER STATUS FOR IBAN: " +request.getParameter("iban") + ", countryCode: "+ request.getParameter("countryCode") + " IS SERVICE FAILED");
			}
		}
		logger.debug("*********************** GetSwiftCodeOrchPostProcessor final result:" + ResultToJSON.convert(result));
		// Error level keeps this status line visible even when debug output is switched off.
		logger.error("***************** SEPA MEMBER STATUS FOR IBAN: " +request.getParameter("iban") + ", countryCode: "+ request.getParameter("countryCode") + " IS " + result.getParamValueByName("sepaMember"));
		return result;
	}

}
