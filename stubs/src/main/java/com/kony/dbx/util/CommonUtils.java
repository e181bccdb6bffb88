// Stand-in for the banking platform's library (not served by any registry): integration service calls, params, properties.
package com.kony.dbx.util;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import host.MiddlewareHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	/** Calls serviceName/operationName on the host; the stand-in host has no authentication, so bypassAuth changes nothing. */
	public static Result callIntegrationService(DataControllerRequest request, Map<String, Object> inputParams,
			Map<String, Object> headers, String serviceName, String operationName, boolean bypassAuth) {
		return JSONToResult.convert(MiddlewareHost.callService(serviceName, operationName, inputParams, headers));
	}

	public static Result invokeIntegrationServiceAndGetResult(DataControllerRequest request,
			Map<String, Object> inputParams, Map<String, Object> headers, String serviceName, String operationName) {
		return callIntegrationService(request, inputParams, headers, serviceName, operationName, false);
	}

	public static String getParamValue(Record record, String name) {
		String value = record == null ? null : record.getParamValueByName(name);
		return value == null ? "" : value;
	}

	public static String getParamValue(Map<?, ?> params, String name) {
		Object value = params == null ? null : params.get(name);
		return value == null ? "" : value.toString();
	}

	public static String getServerEnvironmentProperty(String name, DataControllerRequest request) {
		return MiddlewareHost.serverProperty(name);
	}

	public static void setErrMsg(Result result, String message) {
		result.addParam("errmsg", message);
	}

	public static void setOpStatusError(Result result) {
		result.addOpstatusParam(-1);
	}

	public static void setOpStatusOk(Result result) {
		result.addOpstatusParam(0);
	}

	/**
	 * Reads key from the properties file on the classpath. A plain properties file has no sections, so the
	 * section names (e.g. "Temenos", "General") are not part of the key: getProperty("Temenos.properties",
	 * "Temenos", "General", "BankName") reads BankName. Null when the file or the key is missing.
	 */
	public static String getProperty(String file, String application, String section, String key) {
		try (InputStream in = CommonUtils.class.getClassLoader().getResourceAsStream(file)) {
			if (in == null) {
				return null;
			}
			Properties properties = new Properties();
			properties.load(in);
			return properties.getProperty(key);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The logged-in user's backend id of backendType from the identity's backendIdentifiers JSON, e.g.
	 * {"T24":[{"BackendId":"100100","sequenceNumber":"1"}]}: the entry whose sequenceNumber is sequence, else
	 * the entry at that position (1 = first). idName names the id asked for, which the entry holds as BackendId.
	 * Null when the user has no such entry.
	 */
	public static String getBackendIdFromCache(DataControllerRequest request, String backendType, String idName,
			String sequence) {
		Object identifiers = MiddlewareHost.userAttributes().get("backendIdentifiers");
		JSONArray entries = identifiers == null ? null : new JSONObject(identifiers.toString()).optJSONArray(backendType);
		if (entries == null) {
			return null;
		}
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.optJSONObject(i);
			if (entry != null && sequence.equals(entry.optString("sequenceNumber"))) {
				return entry.optString("BackendId", null);
			}
		}
		JSONObject entry = entries.optJSONObject(Integer.parseInt(sequence) - 1);
		return entry == null ? null : entry.optString("BackendId", null);
	}
}
