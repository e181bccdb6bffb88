/*
 * Turns the backend's Accounts dataset into a compact JSON list of dashboard accounts and stores
 * it in the accounts request parameter, then returns a fresh Result holding only opstatus 0 and
 * HTTP 200. An account is kept only when every role in its customerDetails is in the configured
 * joint-account access roles, when its productId maps to an account type and is absent from
 * EURO_EXCLUSION_LIST, and when all six output fields are non-blank. The role set comes from
 * bundle configuration and the exclusion list from a server environment property. Both are read
 * once per call, before the loop.
 */
package com.telsalor.dbx.temenos.accounts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbputilities.util.BundleConfigurationHandler;
import com.kony.dbx.BasePostProcessor;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetAccountsByCoreCustomerIdListDashBoardPostProcessor extends BasePostProcessor {

	private static final Logger logger = Logger
			.getLogger(GetAccountsByCoreCustomerIdListDashBoardPostProcessor.class);

	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListDashBoardPostProcessor start ************************");
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListDashBoardPostProcessor response "
				+ response.getResponse());
		TemenosUtils temenosUtils = TemenosUtils.getInstance();
		// Called before accountTypesMap is read in the loop below.
		temenosUtils.loadAccountTypeProperties(request);

		List<String> exclusionAccountTypeList = getPropertyValueConvertToList("EURO_EXCLUSION_LIST", ",", request);

		if (result != null) {
			logger.debug("Result in GetAccountsByCoreCustomerIdListDashBoardPostProcessor::::"
					+ ResultToJSON.convert(result));
			if (result.getAllDatasets().size() > 0 && result.getDatasetById("Accounts") != null
					&& result.getDatasetById("Accounts").getAllRecords().size() > 0) {

				JsonArray jsonarray = new JsonArray();
				boolean accountFlag = false;
				String roleDisplayName = "";
				String customerId = "";
				String customerRole = "";
				// Built once and shared by all records. An empty set rejects any account that has
				// customerDetails.
				Set<String> JointAccountAccessRolesSet = getJointAccountAccessRoles(request.getHeaderMap());

				for (Record record : result.getDatasetById("Accounts").getAllRecords()) {
					accountFlag = true;
					// Reset for each account so values from the previous record never carry over.
					customerId = customerRole = roleDisplayName = "";
					
					List<Record> customerDetailsRecordList = record.getDatasetById("customerDetails") != null ? 
							record.getDatasetById("customerDetails").getAllRecords() : new ArrayList<Record>();
					
					// One role outside the allowed set rejects the whole account, while customerId
					// and roleDisplayName keep the values of the last customerDetails record.
					for (Record customerDetailsRecord : customerDetailsRecordList) {
						customerRole = customerDetailsRecord.getParamValueByName("customerRole");
						roleDisplayName = customerDetailsRecord.getParamValueByName("roleDisplayName");
						customerId = customerDetailsRecord.getParamValueByName("customerId");
						if (!JointAccountAccessRolesSet.contains(customerRole)) {
							accountFlag = false;
						}
					}

					logger.debug(" accountFlag ..." + accountFlag);

					// An account with no customerDetails keeps accountFlag true, but its
					// customerId stays blank, so the field check below still drops it.
					if (accountFlag) {
						if (StringUtils.isNotBlank(record.getParamValueByName("accountId"))) {
							logger.debug("Inside account condition  ...");
							String accountType = record.getParamValueByName("productId");
							logger.debug("Inside account condition accountType :" + accountType);

							// A productId that is unmapped, or mapped but listed in
							// EURO_EXCLUSION_LIST, becomes null, so the account is skipped.
							if (temenosUtils.accountTypesMap.containsKey(accountType)
									&& !exclusionAccountTypeList.contains(accountType)) {
								logger.debug("Inside accountType condition  ...");
								accountType = temenosUtils.accountTypesMap.get(accountType);
								logger.debug("  accountType condition  ..." + accountType);
							} else {
								accountType = null;
							}

							// All six values must be non-blank. For example, an account whose
							// availableFunds is empty is left out even when its type is valid.
							if (StringUtils.isNotBlank(accountType) && StringUtils.isNotBlank(record.getParamValueByName("accountId")) && StringUtils.isNotBlank(customerId) &&StringUtils.isNotBlank(record.getParamValueByName("productName")) 
									&& StringUtils.isNotBlank(record.getParamValueByName("arrangementId")) && StringUtils.isNotBlank(record.getParamValueByName("availableFunds"))) {
								JsonObject json = new JsonObject();
								json.addProperty("accountId", record.getParamValueByName("accountId"));
								json.addProperty("customerId", customerId);
								json.addProperty("accountType", accountType);
								json.addProperty("accountName", record.getParamValueByName("productName"));
								json.addProperty("arrangementId",
										record.getParamValueByName("arrangementId"));
								json.addProperty("roleDisplayName", roleDisplayName);
								json.addProperty("availableFunds", record.getParamValueByName("availableFunds"));
								jsonarray.add(json);
								logger.debug("  Account json condition  ..." + json.toString());
							}

						}
					}
				}
				// Only set when the Accounts dataset has records. Otherwise the parameter is not
				// added at all.
				request.addRequestParam_("accounts", jsonarray.toString());
				logger.debug("Implicit cif enabled accounts list  :" + jsonarray.toString());	
				logger.debug("GetAccountsByCoreCustomerIdListDashBoardPostProcessor #accounts# " + jsonarray.toString());
			}
		}
		// always return an empty result
		result = new Result();

		// The backend result has been replaced, so the account list survives only as the accounts
		// request parameter set above.
		result.addOpstatusParam(0);
		result.addHttpStatusCodeParam(200);
		logger.debug("****************************************** GetAccountsByCoreCustomerIdListDashBoardPostProcessor final result: "
				+ ResultToJSON.convert(result));
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListDashBoardPostProcessor end ************************");

		return result;
	}

	public List<String> getPropertyValueConvertToList(String serverEnvPropertyKey, String Separator,
			DataControllerRequest request) {
		// A missing property is treated as empty, which splitPreserveAllTokens turns into an empty
		// list. Tokens are not trimmed and empty tokens are kept, so "A,,B" gives ["A", "", "B"].
		String serverPropValue = CommonUtils.getServerEnvironmentProperty(serverEnvPropertyKey, request);
		serverPropValue = serverPropValue == null ? "" : serverPropValue;
		// Arrays.asList returns a fixed-size list backed by the array, so entries cannot be added
		// or removed.
		return Arrays.asList(StringUtils.splitPreserveAllTokens(serverPropValue, Separator));
	}

	public Set<String> getJointAccountAccessRoles(Map<String, Object> headersMap) {
		logger.debug("Inside getJointAccountAccessRoles method...");
		// The value is split on commas without trimming, so "Owner, Joint" yields "Owner" and "
		// Joint".
		String jointAccountAccessRoles = BundleConfigurationHandler.fetchBundleConfigurations("C360", "JOINT_ACCOUNT_ACCESS_ALLOWED_ROLES", headersMap);

		logger.debug("jointAccountAccessRoles are.." + jointAccountAccessRoles);
		Set<String> jointAccountAccessRolesSet = new HashSet<>();

		try {
			// A null configuration throws on split and is caught below, which leaves the empty
			// set.
			jointAccountAccessRolesSet  = new HashSet<>(Arrays.asList(jointAccountAccessRoles.split(",")));
			logger.debug("jointAccountAccessRolesSet are.." + jointAccountAccessRolesSet);
		} catch (NullPointerException e) {
			// no roles configured, keep the empty set
		}
		return jointAccountAccessRolesSet;
	}
}
