// Stand-in for the middleware host's API (not served by any registry): one call's parameters, headers and session.
package com.konylabs.middleware.controller;

import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataControllerRequest {

	private final Map<String, String> parameters = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, Object> headers = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Session session;
	private final ServicesManager servicesManager;

	public DataControllerRequest(Map<String, String> parameters, Map<String, Object> headers, Session session,
			ServicesManager servicesManager) {
		this.parameters.putAll(parameters);
		this.headers.putAll(headers);
		this.session = session;
		this.servicesManager = servicesManager;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void addRequestParam_(String name, String value) {
		parameters.put(name, value);
	}

	public Iterator<String> getParameterNames() {
		synchronized (parameters) {
			return new ArrayList<>(parameters.keySet()).iterator();
		}
	}

	public String getHeader(String name) {
		Object value = headers.get(name);
		return value == null ? null : value.toString();
	}

	public Map<String, Object> getHeaderMap() {
		return headers;
	}

	public Session getSession() {
		return session;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
