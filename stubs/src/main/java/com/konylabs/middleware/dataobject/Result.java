// Stand-in for the middleware host's API (not served by any registry): the answer of an operation.
package com.konylabs.middleware.dataobject;

public class Result extends Record {

	public void addOpstatusParam(int opstatus) {
		addParam(new Param("opstatus", String.valueOf(opstatus), "int"));
	}

	public void addHttpStatusCodeParam(int httpStatusCode) {
		addHttpStatusCodeParam(String.valueOf(httpStatusCode));
	}

	public void addHttpStatusCodeParam(String httpStatusCode) {
		addParam(new Param("httpStatusCode", httpStatusCode, "int"));
	}
}
