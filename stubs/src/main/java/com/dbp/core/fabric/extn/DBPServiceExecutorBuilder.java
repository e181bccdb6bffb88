// Stand-in for the banking platform's library (not served by any registry): builds a call to another integration
// service and gives the host's raw JSON answer. build() hands back the builder itself, which runs the call.
package com.dbp.core.fabric.extn;

import com.konylabs.middleware.controller.DataControllerRequest;
import host.MiddlewareHost;

import java.util.Map;

public class DBPServiceExecutorBuilder {

	private String serviceId;
	private String operationId;
	private Map<String, Object> requestParameters;
	private Map<String, Object> requestHeaders;

	public static DBPServiceExecutorBuilder builder() {
		return new DBPServiceExecutorBuilder();
	}

	public DBPServiceExecutorBuilder withServiceId(String serviceId) {
		this.serviceId = serviceId;
		return this;
	}

	/** Object services are not served by the stand-in host: the call always goes to serviceId/operationId. */
	public DBPServiceExecutorBuilder withObjectId(String objectId) {
		return this;
	}

	public DBPServiceExecutorBuilder withOperationId(String operationId) {
		this.operationId = operationId;
		return this;
	}

	public DBPServiceExecutorBuilder withRequestParameters(Map<String, Object> requestParameters) {
		this.requestParameters = requestParameters;
		return this;
	}

	public DBPServiceExecutorBuilder withRequestHeaders(Map<String, Object> requestHeaders) {
		this.requestHeaders = requestHeaders;
		return this;
	}

	public DBPServiceExecutorBuilder withDataControllerRequest(DataControllerRequest request) {
		return this;
	}

	public DBPServiceExecutorBuilder build() {
		return this;
	}

	public String getResponse() {
		return MiddlewareHost.callService(serviceId, operationId, requestParameters, requestHeaders);
	}
}
