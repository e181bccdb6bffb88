// Stand-in for the middleware host's API (not served by any registry): server properties, from the run file.
package com.konylabs.middleware.api;

import host.MiddlewareHost;

public class ConfigurableParametersHelper {

	public String getServerProperty(String name) {
		return MiddlewareHost.serverProperty(name);
	}
}
