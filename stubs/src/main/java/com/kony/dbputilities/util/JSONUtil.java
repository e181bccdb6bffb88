// Stand-in for the banking platform's library (not served by any registry): reads members of a JSON object.
package com.kony.dbputilities.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JSONUtil {

	/** The member as text; "" when it is missing or null. */
	public static String getString(JsonObject json, String name) {
		JsonElement value = json == null ? null : json.get(name);
		if (value == null || value.isJsonNull()) {
			return "";
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
