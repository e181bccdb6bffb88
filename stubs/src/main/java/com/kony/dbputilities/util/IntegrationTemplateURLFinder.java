// Stand-in for the banking platform's library (not served by any registry): integration template settings, from the host's server properties.
package com.kony.dbputilities.util;

import host.MiddlewareHost;

public class IntegrationTemplateURLFinder {

	public static String getBackendURL(String key) {
		return MiddlewareHost.serverProperty(key);
	}
}
