// Stand-in for the banking platform's library (not served by any registry): bundle configurations, from the host.
package com.kony.dbputilities.util;

import host.MiddlewareHost;

import java.util.Map;

public class BundleConfigurationHandler {

	/** The value of key in bundle, or null when not configured. */
	public static String fetchBundleConfigurations(String bundle, String key, Map<String, Object> headers) {
		return MiddlewareHost.bundleConfiguration(bundle, key);
	}
}
