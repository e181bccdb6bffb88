package com.telsalor.dbx.temenos.auth;

import com.konylabs.middleware.controller.DataControllerRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * The authorization that the calls to the backend carry: the caller's own authorization header,
 * "X-Kony-Authorization" when present, else "Authorization" (null when neither is sent).
 */
public class Authentication {

	/**
	 * One shared instance; it holds no state, so sharing it across requests is harmless.
	 */
	private static final Authentication INSTANCE = new Authentication();

	public static Authentication getInstance() {
		return INSTANCE;
	}

	public String getAuthToken(DataControllerRequest request) {
		// A blank X-Kony-Authorization counts as absent, but the Authorization fallback is
		// returned even when blank.
		String token = request.getHeader("X-Kony-Authorization");
		return StringUtils.isNotBlank(token) ? token : request.getHeader("Authorization");
	}
}
