/*
 * Runs as a service that loads the account map from the cache for the request and then stores a
 * fixed entry under the key SessionSample in the session, returning an empty result on success.
 */
package com.telsalor.dbx.temenos.accounts;

import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SessionIdleTimeOut implements JavaService2 {
	private static final Logger logger = Logger.getLogger(SessionIdleTimeOut.class);

	@Override
	public Object invoke(String methodId, Object[] inputArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {

		// Stays empty on success; only the catch block adds the dbpErrMsg and dbpErrCode pair.
		Result result = new Result();

		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> params = (HashMap<String, Object>) inputArray[1];

			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			temenosUtils.getAccountsMapFromCache(request);
			// Runs after the cache read, so a failure there throws before the session write
			// happens.
			temenosUtils.insertIntoSession("SessionSample", "abc", request);

		} catch (Exception e) {
			logger.error("[SessionIdleTimeOut] failed:" + e.toString());
			result.addStringParam("dbpErrMsg", "SessionIdleTimeOut java service failed");
			result.addStringParam("dbpErrCode", "4000");
		}
		return result;
	}

}
