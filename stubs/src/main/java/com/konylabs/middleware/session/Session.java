// Stand-in for the middleware host's API (not served by any registry): the user's session, kept for the whole run.
package com.konylabs.middleware.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Session {

	private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** A copy of the attributes, for the host's output. */
	public Map<String, Object> getAttributes() {
		synchronized (attributes) {
			return new HashMap<>(attributes);
		}
	}
}
