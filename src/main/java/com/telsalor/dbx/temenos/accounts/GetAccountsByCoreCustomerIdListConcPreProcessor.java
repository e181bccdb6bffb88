/*
 * Prepares an accounts request for a looped backend call by building a list of core customer ids
 * split into comma-joined packets. The ids come from the caller's coreCustomerIdList parameter or,
 * when that is blank, from the contract customers of the session user, fetched through the
 * dbxdb_contractcustomers_get integration service. Both paths write the packets, the raw list and
 * the packet count to params and to the request, with loop_separator set to the comma that joins
 * the packets. When neither source yields ids, the result is marked opstatus 0 and HTTP 200 and
 * false is returned.
 */
package com.telsalor.dbx.temenos.accounts;

import com.telsalor.dbx.temenos.auth.Authentication;
import com.telsalor.dbx.temenos.TemenosBasePreProcessor;
import com.telsalor.dbx.temenos.utils.ServerConfigurations;
import com.kony.dbputilities.util.HelperMethods;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetAccountsByCoreCustomerIdListConcPreProcessor extends TemenosBasePreProcessor {

	private static final Logger logger = Logger.getLogger(GetAccountsByCoreCustomerIdListConcPreProcessor.class);

	@Override
	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {

		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListConcPreProcessor start ************************");
		// The base preprocessor's handling runs before any of the parameters below are added.
		super.execute(params, request, response, result);

		Authentication authentication = Authentication.getInstance();
		String authToken = authentication.getAuthToken(request);
		logger.debug("*************************** GetAccountsByCoreCustomerIdListConcPreProcessor authToken present :"
				+ StringUtils.isNotBlank(authToken));

		logger.debug("*************************** GetAccountsByCoreCustomerIdListConcPreProcessor params :" + params);
		logger.debug("*************************** GetAccountsByCoreCustomerIdListConcPreProcessor getHeaderMap :"
				+ request.getHeaderMap());
		String customerId = HelperMethods.getCustomerIdFromSession(request);
		logger.debug("*********** customerId  from request **********" + customerId);
		// The session customer id, not a request parameter, becomes loginUserId and later forms
		// the contract-customer filter.
		request.addRequestParam_("loginUserId", customerId);
		logger.debug("Logged in user id  : " + customerId);

		// Must stay equal to the delimiter used by String.join below, since the packets are
		// separated on this value.
		params.put("loop_separator", ",");
		request.addRequestParam_("loop_separator", ",");
		request.addRequestParam_("Authorization", authToken);

		String coreCustId = request.getParameter("coreCustomerIdList");
		if (StringUtils.isNotBlank(coreCustId)) {
			// Packets are built by counting whitespace, so "C1 C2 C3" with a packet size of 2
			// gives ["C1 C2", "C3"], which is sent as "C1 C2,C3" with loop_count 2.
			String[] custArr = formatCoreCustIdList(coreCustId);
			params.put("coreCustomerIdList", custArr);
			params.put("coreCustomerIdListString", coreCustId);
			params.put("loop_count", custArr.length);

			// The value of isRequestForActions records which of the two id sources was used: true
			// for the caller's list, false for the lookup.
			request.addRequestParam_("isRequestForActions", "true");
			request.addRequestParam_("coreCustomerIdList", String.join(",", custArr));
			request.addRequestParam_("coreCustomerIdListString", coreCustId);
			request.addRequestParam_("loop_count", custArr.length + "");
			logger.debug(
					"****************************************** call with corecustomeridist ************************");
			return Boolean.TRUE;
		} else {
			request.addRequestParam_("isRequestForActions", "false");

			HashMap<String, Object> inputParams = new HashMap<>();
			// Lists every contract customer of the session user, whatever their autoSyncAccounts
			// value.
			inputParams.put("$filter", "customerId eq " + customerId);
			request.addRequestParam_("$filter", "customerId eq " + customerId);

			logger.debug("Input params " + inputParams);

			Result coreCustomers = CommonUtils.callIntegrationService(request, inputParams, request.getHeaderMap(),
					"dbpRbLocalServicesdb", "dbxdb_contractcustomers_get", true);

			logger.debug("****************************************** coreCustomers : "
					+ ResultToJSON.convert(coreCustomers));
			StringBuilder coreCustomerIdList = new StringBuilder();
			// Starts with a space, and each id is followed by a space, so two matching ids give "
			// C1 C2 ".
			StringBuilder explicitCoreCustomerIdList = new StringBuilder(" ");
			// Falls through to the false path when the service returned nothing, no datasets, or
			// an empty contractcustomers dataset.
			if (coreCustomers != null && coreCustomers.getAllDatasets().size() > 0
					&& coreCustomers.getDatasetById("contractcustomers").getAllRecords().size() > 0) {
				logger.debug("Records in contractcustomers ::::");
				for (Record record : coreCustomers.getDatasetById("contractcustomers").getAllRecords()) {
					// Each id is followed by a space so formatCoreCustIdList can count ids by
					// whitespace. The trailing space is removed by trim when a packet is closed.
					coreCustomerIdList.append(record.getParamValueByName("coreCustomerId"));
					coreCustomerIdList.append(" ");

					// Only records whose autoSyncAccounts is exactly the string "false" go to
					// explicitCoreCustomerIdList, while every record goes to the full list.
					if ("false".equals(record.getParamValueByName("autoSyncAccounts"))) {
						explicitCoreCustomerIdList.append(record.getParamValueByName("coreCustomerId") + " ");
					}
				}

				String[] custArr = formatCoreCustIdList(coreCustomerIdList.toString());
				logger.debug("coreCustomerIdList  : " + custArr.toString());
				params.put("coreCustomerIdList", custArr);
				params.put("coreCustomerIdListString", coreCustomerIdList.toString());
				params.put("loop_count", custArr.length);

				request.addRequestParam_("coreCustomerIdList", String.join(",", custArr));
				request.addRequestParam_("explicitCoreCustomerIdList",
						explicitCoreCustomerIdList.toString());
				request.addRequestParam_("coreCustomerIdListString", coreCustomerIdList.toString());
				request.addRequestParam_("loop_count", custArr.length + "");
				logger.debug("params  : " + params.toString());
				logger.debug(
						"****************************************** GetAccountsByCoreCustomerIdListConcPreProcessor true end ************************");
				return Boolean.TRUE;
			}
		}
		// Reached only when no coreCustomerIdList parameter was given and the lookup returned no
		// contract customers.
		result.addOpstatusParam(0);
		result.addHttpStatusCodeParam(200);
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListConcPreProcessor false end ************************");
		return Boolean.FALSE;
	}

	// Splits the space separated id list into packets of at most chunkSize ids each
	private String[] formatCoreCustIdList(String corecust) {
		// The packet size comes from ARRANGEMENTS_PACKET_SIZE when that is set and non-blank, and
		// is 100 otherwise. A non-numeric value makes Integer.parseInt throw. An empty input gives
		// an empty array.
		logger.debug("corecust ::" + corecust);
		StringBuilder accountsChunk = new StringBuilder();
		String packetSize = ServerConfigurations.ARRANGEMENTS_PACKET_SIZE.getValueIfExists();
		int chunkSize = StringUtils.isNotBlank(packetSize) ? Integer.parseInt(packetSize)
				: 100;
		int length = corecust.length(), chunkPtr = 0;
		ArrayList<String> accArr = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			accountsChunk.append(corecust.charAt(i));
			// Each whitespace character counts once toward chunkSize, so the count is of
			// separators seen rather than of ids.
			if (Character.isWhitespace(corecust.charAt(i))) {
				chunkPtr++;
			}
			// The last character always closes the final packet, even when fewer than chunkSize
			// separators were seen.
			if (chunkPtr == chunkSize || i == length - 1) {
				chunkPtr = 0;
				// trim drops the separator that closed the packet, so no packet starts or ends
				// with whitespace.
				accArr.add(accountsChunk.toString().trim());
				accountsChunk = new StringBuilder();
			}
		}
		logger.debug("accArr ::" + accArr.toString());
		return accArr.toArray(new String[0]);
	}
}
