// Stand-in for the banking platform's library (not served by any registry): environment configuration, from the host's server properties.
package com.kony.dbx.util;

import com.konylabs.middleware.controller.DataControllerRequest;
import host.MiddlewareHost;

public class EnvironmentConfigurationsHandler {

	public static String getValue(String key, DataControllerRequest request) {
		return MiddlewareHost.serverProperty(key);
	}
}
