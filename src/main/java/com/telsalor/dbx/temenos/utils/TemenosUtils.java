package com.telsalor.dbx.temenos.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kony.dbputilities.util.BundleConfigurationHandler;
import com.kony.dbx.objects.Account;
import com.kony.dbx.objects.Customer;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers: session values, the account types, the accounts kept in session, bean copies of
 * records, bundle configurations and JSON look-ups.
 */
public class TemenosUtils {

	private static final Logger logger = Logger.getLogger(TemenosUtils.class);
	private static final String ACCOUNT_TYPES_FILE = "AccountTypes.properties";
	private static final TemenosUtils INSTANCE = new TemenosUtils();

	/** Backend product id to the app's account type (Checking, Savings, Deposit, Loan, Mortgage ...). */
	public final Map<String, String> accountTypesMap = new HashMap<String, String>();

	public static TemenosUtils getInstance() {
		return INSTANCE;
	}

	public void insertIntoSession(String key, Object value, DataControllerRequest request) {
		request.getSession().setAttribute(key, value);
	}

	public Object retreiveFromSession(String key, DataControllerRequest request) {
		return request.getSession().getAttribute(key);
	}

	/** Fills accountTypesMap from AccountTypes.properties on the classpath, once. */
	public synchronized void loadAccountTypeProperties(DataControllerRequest request) {
		// Once the map is filled it is never reloaded. A missing or empty file leaves it empty, so
		// every later call reads the file again.
		if (!accountTypesMap.isEmpty())
			return;
		try (InputStream in = TemenosUtils.class.getClassLoader().getResourceAsStream(ACCOUNT_TYPES_FILE)) {
			Properties properties = new Properties();
			// A missing file gives a null stream and loads nothing.
			if (in != null)
				properties.load(in);
			for (String productId : properties.stringPropertyNames())
				accountTypesMap.put(productId, properties.getProperty(productId).trim());
		} catch (Exception e) {
			logger.error("Unable to read " + ACCOUNT_TYPES_FILE, e);
		}
	}

	/** The accounts the account post-processors keep in session ("Accounts", JSON by account id); null when none. */
	public HashMap<String, Account> getAccountsMapFromCache(DataControllerRequest request) {
		Object accounts = retreiveFromSession("Accounts", request);
		// The session value is read through toString, so it must hold the JSON text.
		if (accounts == null || StringUtils.isBlank(accounts.toString()))
			return null;
		// Each call builds a new map, and changes to it do not reach the session.
		return new Gson().fromJson(accounts.toString(), new TypeToken<HashMap<String, Account>>() {
		}.getType());
	}

	public static Account copyToAccount(Class<Account> clazz, Record record) {
		return copyToBean(clazz, record);
	}

	public static Customer createCustomer(Record record) {
		return copyToBean(Customer.class, record);
	}

	/** A new bean holding the record's params in its String properties of the same name (any case); null for no record. */
	private static <T> T copyToBean(Class<T> clazz, Record record) {
		if (record == null)
			return null;
		try {
			// The class needs an accessible no-argument constructor. Any reflection failure comes
			// out as IllegalStateException.
			T bean = clazz.getDeclaredConstructor().newInstance();
			// With Object.class as the stop class, getClass does not appear as a property.
			PropertyDescriptor[] properties = Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors();
			for (Param param : record.getAllParams()) {
				for (PropertyDescriptor property : properties) {
					// Names match ignoring case, and only String properties that have a setter are
					// filled. Params that match nothing are ignored.
					if (property.getName().equalsIgnoreCase(param.getName()) && property.getWriteMethod() != null
							&& property.getPropertyType() == String.class)
						property.getWriteMethod().invoke(bean, param.getValue());
				}
			}
			return bean;
		} catch (Exception e) {
			throw new IllegalStateException("Unable to copy the record into " + clazz.getSimpleName(), e);
		}
	}

	/** {"configurations":[{"config_value": value}]}, or {"configurations":[]} when the bundle has no such key. */
	public static JSONObject getBundleConfigurations(String bundle, String key, DataControllerRequest request) {
		String value = BundleConfigurationHandler.fetchBundleConfigurations(bundle, key, request.getHeaderMap());
		JSONArray configurations = new JSONArray();
		// A null value means the bundle has no such key, which gives an empty array.
		if (value != null)
			configurations.put(new JSONObject().put("config_value", value));
		return new JSONObject().put("configurations", configurations);
	}

	/** A successful result with one empty dataset of the given id. */
	public static Result getEmptyResult(String datasetId) {
		Result result = new Result();
		result.addDataset(new Dataset(datasetId));
		// opstatus 0 and HTTP status 200 mark the result as a success.
		result.addOpstatusParam(0);
		result.addHttpStatusCodeParam(200);
		return result;
	}

	/** The first array among the object's members, else the first found inside its nested objects, depth first; null if none. */
	public static JSONArray getFirstOccuringArray(JSONObject json) {
		if (json == null)
			return null;
		// Arrays at this level win over deeper ones. JSONObject key order does not follow the
		// text, so with several arrays at one level, which one is returned is not fixed.
		for (String key : json.keySet()) {
			if (json.get(key) instanceof JSONArray)
				return json.getJSONArray(key);
		}
		for (String key : json.keySet()) {
			// optJSONObject gives null for members that are not objects, so arrays nested inside
			// arrays are never searched.
			JSONArray array = getFirstOccuringArray(json.optJSONObject(key));
			if (array != null)
				return array;
		}
		return null;
	}
}
