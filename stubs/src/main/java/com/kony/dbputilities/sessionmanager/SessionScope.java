// Stand-in for the banking platform's library (not served by any registry): the values the platform keeps for a session.
// The scope is whatever the session holds under the attribute "sessionScope"; clear drops it so later lookups load afresh.
package com.kony.dbputilities.sessionmanager;

import com.konylabs.middleware.controller.DataControllerRequest;

public class SessionScope {

	private static final String SCOPE = "sessionScope";

	public static void clear(DataControllerRequest request) {
		if (request != null && request.getSession() != null) {
			request.getSession().setAttribute(SCOPE, null);
		}
	}
}
