// Stand-in for the banking platform's library (not served by any registry): calls to the admin console services.
package com.kony.dbputilities.util;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import host.MiddlewareHost;

import java.util.HashMap;
import java.util.Map;

public class AdminUtil {

	/** Signs in to the admin console (service "AdminConsole", operation "login"); its "token" param, or null. */
	public static String getAdminToken(DataControllerRequest request) {
		return JSONToResult.convert(MiddlewareHost.callService("AdminConsole", "login", new HashMap<String, Object>(),
				null)).getParamValueByName("token");
	}

	/** Calls the operation named "Service.operation" with the input and the request's headers. */
	public static Result invokeAPI(Map<String, String> inputParams, String serviceOperation,
			DataControllerRequest request) {
		int dot = serviceOperation.lastIndexOf('.');
		if (dot < 0) {
			throw new IllegalArgumentException("Expected Service.operation: " + serviceOperation);
		}
		return JSONToResult.convert(MiddlewareHost.callService(serviceOperation.substring(0, dot),
				serviceOperation.substring(dot + 1), inputParams, request.getHeaderMap()));
	}
}
