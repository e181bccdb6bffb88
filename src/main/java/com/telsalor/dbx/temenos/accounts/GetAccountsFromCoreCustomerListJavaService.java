/*
 * Looks up the session user's customer-account links, restricted to the given core customer ids,
 * and returns them as an Accounts dataset. It builds an OData-style $filter from the
 * space-separated coreCustomerIdList parameter, calls dbxdb_customeraccounts_get, and copies each
 * record into JSON with the account id under three key spellings. The same JSON array is also
 * written to the accounts request parameter. A blank list returns an empty Result, and any
 * exception returns dbpErrCode 1200 with no opstatus set.
 */
package com.telsalor.dbx.temenos.accounts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.kony.dbputilities.util.HelperMethods;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetAccountsFromCoreCustomerListJavaService implements JavaService2, AccountsConstants, TemenosConstants {

	private static final Logger logger = Logger.getLogger(GetAccountsFromCoreCustomerListJavaService.class);

	@Override
	public Object invoke(String methodId, Object[] inputArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {

		// The second input element is the operation's parameter map.
		HashMap<String, Object> params = (HashMap) inputArray[1];
		Result result = new Result();
		try {
			JsonArray jsonarray = new JsonArray();
			String customerId = HelperMethods.getCustomerIdFromSession(request);
			logger.debug("*********** customerId  from request **********" + customerId);
			String coreCustomerIdList = (String) params
					.get("coreCustomerIdList");
			logger.debug("*********** coreCustomerIdList  from request **********" + coreCustomerIdList);
			if (StringUtils.isBlank(coreCustomerIdList)) {
				// Returns a Result with no params or opstatus and skips the service call.
				return result;
			}
			// Splits on single spaces only, and each resulting token becomes one filter clause.
			String[] coreCustomerArray = coreCustomerIdList.split(" ");

			String filter = "Customer_id eq " + customerId + " and (";

			if (coreCustomerArray != null) {

				for (String coreCustomerId : coreCustomerArray) {
					// Embedded single quotes are doubled, so O'B is sent as 'O''B'.
					filter += "coreCustomerId eq '" + StringUtils.replace(coreCustomerId, "'", "''") + "'";
					filter += " or ";
				}
			}
			filter += ")";
			// Removes the dangling " or " after the last clause. For customer 42 with ids C1 and
			// C2, the filter becomes "Customer_id eq 42 and (coreCustomerId eq 'C1' or
			// coreCustomerId eq 'C2')".
			filter = filter.replace(" or )", ")");

			logger.debug("*********** filter **********" + filter);
			HashMap<String, Object> inputParams = new HashMap<>();
			inputParams.put("$filter", filter);
			inputParams.put("$select", "Account_id,Customer_id,coreCustomerId");

			request.addRequestParam_("$filter", filter);
			request.addRequestParam_("$select", "Account_id,Customer_id,coreCustomerId");

			// Called with null headers instead of the request header map.
			Result userAccounts = CommonUtils.callIntegrationService(request, inputParams, null,
					"dbpRbLocalServicesdb", "dbxdb_customeraccounts_get", true);

			logger.debug("userAccounts " + ResultToJSON.convert(userAccounts));

			if (userAccounts != null) {
				for (Record rec : userAccounts.getDatasetById("customeraccounts").getAllRecords()) {
					JsonObject json = new JsonObject();
					json.addProperty("accountId", rec.getParamValueByName("Account_id"));
					// The same Account_id is written under accountId, Account_id and account_id.
					json.addProperty("Account_id", rec.getParamValueByName("Account_id"));
					json.addProperty("account_id", rec.getParamValueByName("Account_id"));
					json.addProperty("customerId", rec.getParamValueByName("Customer_id"));
					json.addProperty("coreCustomerId", rec.getParamValueByName("coreCustomerId"));
					jsonarray.add(json);

				}
				request.addRequestParam_("accounts", jsonarray.toString());
			}
			JsonObject acc = new JsonObject();
			acc.add("Accounts", jsonarray);
			// Converted back into a Result so the array becomes the Accounts dataset. With a null
			// service result, the dataset is empty.
			Result finalResult = JSONToResult.convert(acc.toString());

			finalResult.addOpstatusParam(0);
			finalResult.addHttpStatusCodeParam(200);
			logger.debug("****************************************** GetAccountsFromCoreCustomerListJavaService final result: "
					+ ResultToJSON.convert(finalResult));
			logger.debug("****************************************** GetAccountsFromCoreCustomerListJavaService end ************************");

			return finalResult;

		} catch (Exception e) {
			logger.error("Exception occured in GetAccountsFromCoreCustomerList JAVA service. Error: ", e);
			result.addParam("dbpErrCode", "1200");
			result.addParam("dbpErrMsg", "Internal Service Error");
		}
		return result;

	}

}
