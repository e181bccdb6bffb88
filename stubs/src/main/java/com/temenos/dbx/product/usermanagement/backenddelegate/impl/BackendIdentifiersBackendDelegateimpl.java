// Stand-in for the banking platform's library (not served by any registry): looks up a backend identifier through
// the local database service, with an OData $filter built from the DTO's set fields.
package com.temenos.dbx.product.usermanagement.backenddelegate.impl;

import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.temenos.dbx.product.dto.BackendIdentifierDTO;
import com.temenos.dbx.product.dto.DBXResult;
import host.MiddlewareHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BackendIdentifiersBackendDelegateimpl {

	/**
	 * The first identifier matching the DTO's set fields, e.g. "Customer_id eq 42 and BackendType eq T24";
	 * the response is null when none matches or when neither Customer_id nor BackendId is set (no call then).
	 */
	public DBXResult get(BackendIdentifierDTO dto, Map<String, Object> headers) {
		DBXResult dbxResult = new DBXResult();
		List<String> conditions = new ArrayList<>();
		addCondition(conditions, "Customer_id", dto.getCustomer_id());
		addCondition(conditions, "BackendId", dto.getBackendId());
		if (conditions.isEmpty()) {
			return dbxResult;
		}
		addCondition(conditions, "BackendType", dto.getBackendType());
		Map<String, Object> input = new HashMap<>();
		input.put("$filter", String.join(" and ", conditions));
		Result result = JSONToResult.convert(
				MiddlewareHost.callService("dbpRbLocalServicesdb",
						MiddlewareHost.serverProperty("DBX_SCHEMA_NAME") + "_backendidentifier_get", input, headers));
		for (Dataset dataset : result.getAllDatasets()) {
			if (!dataset.getAllRecords().isEmpty()) {
				Record record = dataset.getRecord(0);
				BackendIdentifierDTO found = new BackendIdentifierDTO();
				found.setCustomer_id(record.getParamValueByName("Customer_id"));
				found.setBackendId(record.getParamValueByName("BackendId"));
				found.setBackendType(record.getParamValueByName("BackendType"));
				dbxResult.setResponse(found);
				break;
			}
		}
		return dbxResult;
	}

	private static void addCondition(List<String> conditions, String field, String value) {
		if (StringUtils.isNotBlank(value)) {
			conditions.add(field + " eq " + value);
		}
	}
}
