// Stand-in for the middleware host's API (not served by any registry): writes a Result as JSON.
// A param is a member, a record an object under its id (a record without an id has no name and is left out),
// a dataset an array under its id.
package com.konylabs.middleware.dataobject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultToJSON {

	public static String convert(Result result) {
		return result == null ? null : convertRecord(result).toString();
	}

	public static JSONObject convertRecord(Record record) {
		JSONObject json = new JSONObject();
		for (Param param : record.getAllParams()) {
			json.put(param.getName(), value(param));
		}
		for (Record child : record.getAllRecords()) {
			if (child.getId() != null) {
				json.put(child.getId(), convertRecord(child));
			}
		}
		for (Dataset dataset : record.getAllDatasets()) {
			json.put(dataset.getId(), convertDataset(dataset));
		}
		return json;
	}

	public static JSONArray convertDataset(Dataset dataset) {
		JSONArray array = new JSONArray();
		for (Record record : dataset.getAllRecords()) {
			array.put(record == null ? JSONObject.NULL : convertRecord(record));
		}
		return array;
	}

	private static Object value(Param param) {
		String value = param.getValue();
		if (value != null && "int".equals(param.getType()) && value.matches("-?\\d+")) {
			return Long.valueOf(value);
		}
		return value;
	}
}
