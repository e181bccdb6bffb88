// Stand-in for the banking platform's library (not served by any registry): JSON text to beans and maps, through Gson.
package com.dbp.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;

public class JSONUtils {

	// Whole numbers stay Long (not 12.0) in maps of Object values.
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public static <T> T parse(String json, Class<T> type) throws IOException {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new IOException(e);
		}
	}

	public static <K, V> Map<K, V> parseAsMap(String json, Class<K> keyType, Class<V> valueType) throws IOException {
		try {
			return GSON.fromJson(json, TypeToken.getParameterized(Map.class, keyType, valueType).getType());
		} catch (JsonParseException e) {
			throw new IOException(e);
		}
	}
}
