// Stand-in for the middleware host's API (not served by any registry): runs on the backend's answer.
package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

public interface DataPostProcessor2 {

	Result execute(Result result, DataControllerRequest request, DataControllerResponse response) throws Exception;
}
