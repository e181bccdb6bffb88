// Stand-in for the middleware host's API (not served by any registry): runs before an operation; false stops it.
package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.HashMap;

public interface DataPreProcessor2 {

	@SuppressWarnings("rawtypes")
	boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception;
}
