package com.telsalor.dbx.temenos.utils;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a core banking answer's error or override part into the fields the callers check. The answer
 * looks like {"header":{"status":"success"|"failed","override":{"overrideDetails":[{"id":..,"description":..}]}},
 * "body":..,"error":{"type":..,"errorDetails":[{"code":..,"message":..}]}}. It is read from the raw
 * response when that is a JSON object, else from the result itself.
 */
public class T24ErrorAndOverrideHandling {

	private static final Logger logger = Logger.getLogger(T24ErrorAndOverrideHandling.class);
	private static final T24ErrorAndOverrideHandling INSTANCE = new T24ErrorAndOverrideHandling();

	public static T24ErrorAndOverrideHandling getInstance() {
		return INSTANCE;
	}

	/**
	 * On an error (an "error" part, or header status "failed") sets dbpErrCode (first code), dbpErrMsg and
	 * errmsg (the messages joined with ", "); opstatus is left as it is. Otherwise, on overrides, adds the
	 * override record at the top level as "override" and param messageDetails, a JSON array of
	 * {"id","message"}. Changes and returns the given result.
	 */
	public Result ProcessT24Error(Result result, DataControllerRequest request, DataControllerResponse response) {
		Record answer = result;
		// Without a response, as when the backend delegate calls this, the result itself is read.
		String raw = response != null ? StringUtils.trimToEmpty(response.getResponse()) : "";
		if (raw.startsWith("{")) {
			try {
				// If the raw text fails to parse, the result is read instead.
				answer = JSONToResult.convert(raw);
			} catch (Exception e) {
				logger.error("Backend answer is not JSON, reading the result instead", e);
			}
		}
		Record header = answer.getRecordById("header");
		Record error = answer.getRecordById("error");
		// An "error" part counts as an error even when the header status is "success".
		if (error != null || (header != null && "failed".equalsIgnoreCase(header.getParamValueByName("status")))) {
			String code = "";
			List<String> messages = new ArrayList<String>();
			for (Record detail : records(error, "errorDetails")) {
				// Keeps the first non-empty code. Example: details with codes null and "E-2" give
				// "E-2".
				code = code.isEmpty() ? StringUtils.defaultString(detail.getParamValueByName("code")) : code;
				if (StringUtils.isNotBlank(detail.getParamValueByName("message")))
					messages.add(detail.getParamValueByName("message"));
			}
			String type = error != null ? error.getParamValueByName("type") : null;
			// Example: messages "A" and "B" give "A, B". With no messages the error type is used,
			// else the fixed text.
			String message = messages.isEmpty() ? StringUtils.defaultIfBlank(type, "Request failed in the core banking system")
					: String.join(", ", messages);
			result.addParam("dbpErrCode", code);
			result.addParam("dbpErrMsg", message);
			result.addParam("errmsg", message);
			logger.error("Core banking error " + code + ": " + message);
			// Returns before the override step, so an answer with both an error and overrides
			// reports only the error.
			return result;
		}
		Record override = header != null ? header.getRecordById("override") : null;
		if (override != null) {
			JSONArray messageDetails = new JSONArray();
			for (Record detail : records(override, "overrideDetails")) {
				messageDetails.put(new JSONObject().put("id", StringUtils.defaultString(detail.getParamValueByName("id")))
						.put("message", StringUtils.defaultString(detail.getParamValueByName("description"))));
			}
			// The override is attached even without override details; in that case messageDetails
			// is "[]".
			override.setId("override");
			result.addRecord(override);
			result.addParam("messageDetails", messageDetails.toString());
		}
		return result;
	}

	/** True when the result carries an error message (dbpErrMsg not blank). */
	public boolean isErrorResult(Result result) {
		// Only dbpErrMsg counts here; opstatus and dbpErrCode are not looked at.
		return result != null && StringUtils.isNotBlank(result.getParamValueByName("dbpErrMsg"));
	}

	private static List<Record> records(Record parent, String datasetId) {
		Dataset dataset = parent != null ? parent.getDatasetById(datasetId) : null;
		return dataset != null ? dataset.getAllRecords() : new ArrayList<Record>();
	}
}
