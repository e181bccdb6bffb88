/*
 * Abstract pre-processor base whose execute puts the session's customer id into the params map and
 * always lets processing continue.
 */
package com.telsalor.dbx.temenos;

import com.kony.dbputilities.util.HelperMethods;
import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;

/**
 * Base of the pre-processors: puts the logged-in user's id into params as "loginUserId".
 */
public abstract class TemenosBasePreProcessor implements DataPreProcessor2 {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
		// Overwrites any loginUserId the client sent, so later steps read the session's id instead
		// of a value taken from the input.
		params.put("loginUserId", HelperMethods.getCustomerIdFromSession(request));
		// Returning true lets the request go on to the backend call.
		return true;
	}
}
