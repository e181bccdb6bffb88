// Stand-in for the middleware host's API (not served by any registry): a Java service; params are inputArray[1].
package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;

public interface JavaService2 {

	Object invoke(String methodId, Object[] inputArray, DataControllerRequest request, DataControllerResponse response)
			throws Exception;
}
