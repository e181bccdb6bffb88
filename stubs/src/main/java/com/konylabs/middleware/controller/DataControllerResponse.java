// Stand-in for the middleware host's API (not served by any registry): carries the backend's raw answer.
package com.konylabs.middleware.controller;

public class DataControllerResponse {

	private final String response;

	public DataControllerResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
