// Stand-in for the banking platform's library (not served by any registry): the logged-in user's identity (from the
// host) and helpers on results, dates and currencies.
package com.kony.dbputilities.util;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import host.MiddlewareHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HelperMethods {

	/** The logged-in user's "user_id", null when no user is logged in. */
	public static String getCustomerIdFromSession(DataControllerRequest request) {
		return getCustomerFromAPIDBPIdentityService(request).get("user_id");
	}

	/** The logged-in user's identity attributes as strings; empty when no user is logged in. */
	public static Map<String, String> getCustomerFromAPIDBPIdentityService(DataControllerRequest request) {
		Map<String, String> user = new HashMap<>();
		for (Map.Entry<String, Object> attribute : MiddlewareHost.userAttributes().entrySet()) {
			user.put(attribute.getKey(), String.valueOf(attribute.getValue()));
		}
		return user;
	}

	/** The identity attributes plus "Customer_id" (the user_id); "UserName" is an attribute of its own. */
	public static Map<String, String> getUserFromIdentityService(DataControllerRequest request) {
		Map<String, String> user = getCustomerFromAPIDBPIdentityService(request);
		if (user.containsKey("user_id")) {
			user.put("Customer_id", user.get("user_id"));
		}
		return user;
	}

	/** True when the map (from the two calls above) holds a logged-in user. */
	public static boolean isAuthenticationCheckRequiredForService(Map<String, String> user) {
		return user != null && StringUtils.isNotBlank(user.get("user_id"));
	}

	/** The service's params (inputArray[1]) with their values as strings. */
	public static Map<String, String> getInputParamMap(Object[] inputArray) {
		Map<String, String> params = new HashMap<>();
		if (inputArray != null && inputArray.length > 1 && inputArray[1] instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) inputArray[1]).entrySet()) {
				params.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		return params;
	}

	public static boolean hasRecords(Dataset dataset) {
		return dataset != null && !dataset.getAllRecords().isEmpty();
	}

	/** True when any dataset of the result has a record. */
	public static boolean hasRecords(Result result) {
		if (result != null) {
			for (Dataset dataset : result.getAllDatasets()) {
				if (hasRecords(dataset)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True for no result, an error message (dbpErrMsg or errmsg) or an opstatus other than 0. */
	public static boolean hasError(Result result) {
		if (result == null) {
			return true;
		}
		String opstatus = result.getParamValueByName("opstatus");
		return StringUtils.isNotBlank(result.getParamValueByName("dbpErrMsg"))
				|| StringUtils.isNotBlank(result.getParamValueByName("errmsg"))
				|| (opstatus != null && !"0".equals(opstatus));
	}

	/** The field of the first record of the first dataset with records, else the result's own param; "" when absent. */
	public static String getFieldValue(Result result, String field) {
		Record source = result;
		for (Dataset dataset : result.getAllDatasets()) {
			if (hasRecords(dataset)) {
				source = dataset.getRecord(0);
				break;
			}
		}
		String value = source.getParamValueByName(field);
		return value == null ? "" : value;
	}

	public static Map<String, String> getCommunicationTypes() {
		Map<String, String> types = new HashMap<>();
		types.put("Email", "COMM_TYPE_EMAIL");
		types.put("Phone", "COMM_TYPE_PHONE");
		return types;
	}

	/** The currency of the country (ISO 3166 two-letter code), e.g. "GB" gives "GBP"; null for an unknown country. */
	public static String getCurrencyCode(String countryCode) {
		try {
			Currency currency = Currency.getInstance(new Locale("", countryCode.trim().toUpperCase(Locale.ROOT)));
			return currency == null ? null : currency.getCurrencyCode();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** A database timestamp ("yyyy-MM-dd HH:mm:ss", fraction ignored, "T" accepted as separator) in the pattern. */
	public static String convertDateFormat(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date.replace('T', ' ')));
	}
}
