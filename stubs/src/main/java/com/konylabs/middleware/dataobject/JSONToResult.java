// Stand-in for the middleware host's API (not served by any registry): reads JSON into a Result.
// A primitive member is a Param, an object a Record with that id, an array a Dataset with that id.
package com.konylabs.middleware.dataobject;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONToResult {

	public static Result convert(String json) {
		Result result = new Result();
		fill(result, new JSONObject(json));
		return result;
	}

	private static void fill(Record target, JSONObject json) {
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				target.addRecord(toRecord(key, (JSONObject) value));
			} else if (value instanceof JSONArray) {
				Dataset dataset = new Dataset(key);
				for (Object item : (JSONArray) value) {
					if (item instanceof JSONObject) {
						dataset.addRecord(toRecord(null, (JSONObject) item));
					}
				}
				target.addDataset(dataset);
			} else if (value != JSONObject.NULL) {
				target.addParam(new Param(key, value.toString(), value instanceof Number ? "int" : "string"));
			}
		}
	}

	private static Record toRecord(String id, JSONObject json) {
		Record record = new Record();
		record.setId(id);
		fill(record, json);
		return record;
	}
}
