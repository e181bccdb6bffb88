/*
 * Sets up the dashboard accounts request by putting a URL-encoded, space-separated list of core
 * customer ids into params. The list is the caller's coreCustomerIdList when one is given.
 * Otherwise it is looked up from the contract customers of loginUserId, first limited to those
 * with autoSyncAccounts eq 1 and, if that returns no records, widened to all of them. Both lookups
 * call dbxdb_contractcustomers_get and overwrite the request's $filter. If no ids are found, the
 * result is marked opstatus 0 and HTTP 200 and false is returned.
 */
package com.telsalor.dbx.temenos.accounts;

import com.telsalor.dbx.temenos.TemenosBasePreProcessor;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetAccountsByCoreCustomerIdListDashboardPreProcessor extends TemenosBasePreProcessor {

	private static final Logger logger = Logger
			.getLogger(GetAccountsByCoreCustomerIdListDashboardPreProcessor.class);

	@Override
	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListDashboardPreProcessor start ************************");
		super.execute(params, request, response, result);
		logger.debug(
				"*************************** GetAccountsByCoreCustomerIdListDashboardPreProcessor params :" + params);
		logger.debug("*************************** GetAccountsByCoreCustomerIdListDashboardPreProcessor getHeaderMap :"
				+ request.getHeaderMap());

		// loginUserId is taken from params rather than from the session, and becomes an empty
		// string when absent.
		String loginUserId = params.get("loginUserId") != null ? params.get("loginUserId").toString() : "";
		request.addRequestParam_("loginUserId", loginUserId);
		logger.debug("Logged in user id  : " + loginUserId);

		if (StringUtils.isNotBlank(request.getParameter("coreCustomerIdList"))) {

			// The caller's list is URL-encoded as given, so spaces become "+" and commas become
			// "%2C".
			params.put("coreCustomerIdList",
					URLEncoder.encode(request.getParameter("coreCustomerIdList"), "UTF-8"));

			request.addRequestParam_("isRequestForActions", "true");
			logger.debug(
					"****************************************** call with corecustomeridist ************************");
			return Boolean.TRUE;
		} else {
			request.addRequestParam_("isRequestForActions", "false");
			HashMap<String, Object> inputParams = new HashMap<>();
			// Restricts the first lookup to contract customers marked for automatic account sync.
			inputParams.put("$filter", "customerId eq " + loginUserId + " and autoSyncAccounts eq 1");
			request.addRequestParam_("$filter",
					"customerId eq " + loginUserId + " and autoSyncAccounts eq 1");

			logger.debug("Input params " + inputParams);

			Result coreCustomers = CommonUtils.callIntegrationService(request, inputParams, request.getHeaderMap(),
					"dbpRbLocalServicesdb", "dbxdb_contractcustomers_get", true);

			logger.debug("****************************************** coreCustomers : "
					+ ResultToJSON.convert(coreCustomers));
			StringBuilder coreCustomerIdList = new StringBuilder();
			// An empty first lookup leads to the broader lookup in the else branch, not straight
			// to the false path.
			if (coreCustomers != null && coreCustomers.getAllDatasets().size() > 0
					&& coreCustomers.getDatasetById("contractcustomers").getAllRecords().size() > 0) {
				logger.debug("Records in contractcustomers ::::");
				for (Record record : coreCustomers.getDatasetById("contractcustomers").getAllRecords()) {
					coreCustomerIdList.append(record.getParamValueByName("coreCustomerId"));
					coreCustomerIdList.append(" ");

				}
				logger.debug("coreCustomerIdList  : " + coreCustomerIdList.toString());
				// substring drops the trailing space left by the loop, so ids C1 and C2 become "C1
				// C2", and then "C1+C2" after encoding.
				params.put("coreCustomerIdList",
						URLEncoder.encode(coreCustomerIdList.toString().substring(0, coreCustomerIdList.length() - 1),
								"UTF-8"));
				logger.debug(
						"****************************************** GetAccountsByCoreCustomerIdListDashboardPreProcessor true end ************************");

				return Boolean.TRUE;
			} else {
				// Same filter without the autoSyncAccounts condition. It also replaces the first
				// $filter on the request.
				inputParams.put("$filter", "customerId eq " + loginUserId);
				request.addRequestParam_("$filter", "customerId eq " + loginUserId);

				logger.debug("Input params " + inputParams);

				Result coreCustomers1 = CommonUtils.callIntegrationService(request, inputParams, request.getHeaderMap(),
						"dbpRbLocalServicesdb", "dbxdb_contractcustomers_get", true);

				logger.debug("****************************************** coreCustomers1 : "
						+ ResultToJSON.convert(coreCustomers1));
				StringBuilder coreCustomerIdList1 = new StringBuilder();
				if (coreCustomers1 != null && coreCustomers1.getAllDatasets().size() > 0
						&& coreCustomers1.getDatasetById("contractcustomers").getAllRecords().size() > 0) {
					logger.debug("Records in else condition contractcustomers ::::");
					for (Record record : coreCustomers1.getDatasetById("contractcustomers").getAllRecords()) {
						coreCustomerIdList1.append(record.getParamValueByName("coreCustomerId"));
						coreCustomerIdList1.append(" ");
					}
					logger.debug("coreCustomerIdList1  : " + coreCustomerIdList1.toString());
					// Same trimming and encoding as the first lookup, so params holds the list in
					// one format whichever lookup found the ids.
					params.put("coreCustomerIdList",
							URLEncoder.encode(
									coreCustomerIdList1.toString().substring(0, coreCustomerIdList1.length() - 1),
									"UTF-8"));

					return Boolean.TRUE;
				}
			}
		}
		// Reached when the caller gave no list and both lookups returned no contract customers.
		result.addOpstatusParam(0);
		result.addHttpStatusCodeParam(200);
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListDashboardPreProcessor false end ************************");
		return Boolean.FALSE;

	}
}
