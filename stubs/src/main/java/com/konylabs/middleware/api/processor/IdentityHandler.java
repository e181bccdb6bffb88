// Stand-in for the middleware host's API (not served by any registry): the logged-in user's identity, from the run file.
package com.konylabs.middleware.api.processor;

import host.MiddlewareHost;

import java.util.Map;

public class IdentityHandler {

	public Map<String, Object> getUserAttributes() {
		return MiddlewareHost.userAttributes();
	}
}
