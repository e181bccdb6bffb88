/*
 * Turns a backend result of account-type records, each holding nested product records, into an
 * "Accounts" dataset and an "AccountBalance" totals dataset. A first pass builds a JSON list of
 * candidate accounts, filtered by core customer id, joint-access role, mapped product type and
 * required fields, and sends it to the NewAccountProcessing service. A second pass keeps only the
 * products whose ids that service returns, marks the new ones with default actions from
 * fetchDefaultAccountActions, fills display, capability and balance fields, and sums EUR balances.
 * Kept accounts go into the session, new accounts and per-account balances into the cache keyed by
 * the login user id, and new account ids are passed to invokeServiceForNewAccounts through
 * ThreadExecutor.
 */
package com.telsalor.dbx.temenos.accounts;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbp.exception.ApplicationException;
import com.kony.dbputilities.memorymanagement.MemoryManager;
import com.kony.dbputilities.util.AdminUtil;
import com.kony.dbputilities.util.BundleConfigurationHandler;
import com.kony.dbx.BasePostProcessor;
import com.kony.dbx.objects.Account;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;
import com.temenos.dbx.product.utils.ThreadExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class is to get the Accounts by CustomerId(s).
 * Accounts will be added to cache and session for further operations
 * 
 *
 * Usage: To serve the Accounts for the logged in user
 * 
 */

public class GetAccountsByCoreCustomerIdListConcPostProcessor extends BasePostProcessor implements AccountsConstants {

	private static final Logger logger = Logger.getLogger(GetAccountsByCoreCustomerIdListConcPostProcessor.class);

	/**
	 * Runs both passes over the same flattened list of account-type records, so a product's fields
	 * from the first pass are still unchanged when the second pass reads them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListConcPostProcessor start ************************");
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListConcPostProcessor result : "
						+ ResultToJSON.convert(result));
		logger.debug(
				"****************************************** GetAccountsByCoreCustomerIdListConcPostProcessor response : "
						+ response.getResponse());
		String loginUserId = request.getParameter("loginUserId");
		// Defaults to empty when the parameter is absent, so no customer then counts as explicit
		// in the first pass.
		String explicitCoreCustomerIdList = StringUtils.defaultString(request.getParameter("explicitCoreCustomerIdList"));
		String coreCustomerIdList = request.getParameter("coreCustomerIdListString");
		logger.debug(" explicitCoreCustomerIdList : " + explicitCoreCustomerIdList);
		logger.debug(
				"*************************** GetAccountsByCoreCustomerIdListConcPostProcessor coreCustomerIdList :" + coreCustomerIdList);

		// A missing "LoopDataset" gives an empty dataset, which leads to the empty-result branch
		// below.
		Dataset accountTypeDS = result.getDatasetById("LoopDataset") != null ? result
				.getDatasetById("LoopDataset") : new Dataset();
		List<Record> records = accountTypeDS.getAllRecords();
		List<Record> accountTypeRecords = new ArrayList<Record>();
		// Flattens the "Accounts" dataset of every loop record into one list of account-type
		// records, which both passes walk.
		for (Record record : records) {
			Dataset accountsDS = record.getDatasetById("Accounts");
			accountTypeRecords.addAll(accountsDS.getAllRecords());
		}

		HashMap<String, Account> accounts = new HashMap<String, Account>();
		List<Record> accountFinals = new ArrayList<Record>();

		// With no account-type records, returns a new result with an empty "Accounts" dataset,
		// opstatus 0 and HTTP 200, and makes no service call, session write or cache write.
		if (accountTypeRecords == null || accountTypeRecords.isEmpty()) {
			logger.error("Accounts empty return result");
			Result emptyResult = new Result();
			emptyResult.addDataset(new Dataset("Accounts"));
			emptyResult.addOpstatusParam(0);
			emptyResult.addHttpStatusCodeParam(200);
			return emptyResult;
		} else {
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			// Called before either pass reads temenosUtils.accountTypesMap.
			temenosUtils.loadAccountTypeProperties(request);
			// Product ids in this list later get supportTransferFrom "0" in the second pass.
			List<String> NoDebitAccountTypeList = getPropertyValueConvertToList("EURO_NO_DEBIT_LIST", ",", request);
			logger.debug("NoDebitAccountTypeList " + NoDebitAccountTypeList.toString());
			List<String> exclusionAccountTypeList = getPropertyValueConvertToList("EURO_EXCLUSION_LIST", ",", request);
			logger.debug("GetAccountsByCoreCustomerIdListPostProcessor exclusionAccountTypeList " + exclusionAccountTypeList);

			JsonArray jsonarray = new JsonArray();
			String roleDisplayName = "";
			String customerId = "", customerRole = "";
			// If no roles are configured this set is empty, no customer passes the role check, and
			// an empty JSON array is sent to NewAccountProcessing.
			Set<String> JointAccountAccessRolesSet = getJointAccountAccessRoles(request.getHeaderMap());
			// Splits on whitespace, so "100 200" gives [100, 200]; a null parameter gives an empty
			// list.
			List<String> coreCustomerIds = Arrays.asList(StringUtils.split(StringUtils.defaultString(coreCustomerIdList)));
			logger.debug("accountTypeRecords :: "+accountTypeRecords.size());
			for (Record accountTypeRecord : accountTypeRecords) {
				// A product record without a "products" dataset yields an empty list, here and in
				// the second pass.
				List<Record> products = accountTypeRecord.getDatasetById("products") != null ? accountTypeRecord
						.getDatasetById("products")
						.getAllRecords() : new ArrayList<Record>();
				for (Record record : products) {
					// A product with no "customerDetails" dataset adds nothing to the candidate
					// list.
					List<Record> customerDetailsRecordList = record.getDatasetById("customerDetails") != null
							? record.getDatasetById("customerDetails").getAllRecords() : null;
				logger.debug("customerDetailsRecordList ::"+customerDetailsRecordList);
					if (customerDetailsRecordList != null) {
					logger.debug("customerDetailsRecordList else loop");
					logger.debug("***************** GetAccountsByCoreCustomerIdListConcPostProcessor customerDetailsRecordList size :" + customerDetailsRecordList.size());
					for (Record customerDetailsRecord : customerDetailsRecordList) {
						// These three variables are declared outside the loops and are overwritten
						// for each customer detail record.
						customerId = customerDetailsRecord.getParamValueByName("customerId");
						customerRole = customerDetailsRecord.getParamValueByName("customerRole");
						roleDisplayName = customerDetailsRecord.getParamValueByName("roleDisplayName");
						logger.debug("*************************** GetAccountsByCoreCustomerIdListConcPostProcessor customerId :" + customerId + " customerRole :" + customerRole);
						logger.debug("*************************** GetAccountsByCoreCustomerIdListConcPostProcessor initial jsonarray :" + jsonarray.toString());
						// customerId must be one of the space-separated ids of coreCustomerIdList. The
						// customer's role must also be one of the configured joint-access roles.
						if(coreCustomerIdList != null && coreCustomerIds.contains(customerId) && JointAccountAccessRolesSet.contains(customerRole)){
							// A blank accountId skips this customer detail without checking the
							// other fields.
							if (StringUtils.isNotBlank(record.getParamValueByName("accountId"))) {
								// The first pass maps the product's productId, while the second
								// pass maps its accountType parameter instead.
								String accountType = record.getParamValueByName("productId");
								// The explicit list is matched on the id padded with single spaces
								// on both sides, so ids in that parameter must be space-delimited.
								Boolean isExplicit = explicitCoreCustomerIdList.contains(" "+customerId + " ");
						        // For example, a productId that is a key of accountTypesMap and
						        // not in the exclusion list becomes its mapped type name; any
						        // other productId becomes null and is dropped by the next check.
						        if(temenosUtils.accountTypesMap.containsKey(accountType) && !exclusionAccountTypeList.contains(accountType)) {
						        	accountType = temenosUtils.accountTypesMap.get(accountType);
						        }else {
						        	accountType = null;
						        }
								logger.debug("Inside account condition accountType, isExplicit:" + accountType + ","
										+ isExplicit);
								// All six values must be non-blank, otherwise this customer and
								// product pair is left out of the list sent to
								// NewAccountProcessing.
								if (StringUtils.isBlank(accountType) || StringUtils.isBlank(record.getParamValueByName("accountId")) ||
										StringUtils.isBlank(customerId) || StringUtils.isBlank(record.getParamValueByName("accountName")) ||
										StringUtils.isBlank(record.getParamValueByName("arrangementId")) || StringUtils.isBlank(record.getParamValueByName("availableFunds")))
									continue;

								logger.debug("*************************** GetAccountsByCoreCustomerIdListConcPostProcessor isExplicit" + isExplicit);
								// One product can add several entries, one for each matching
								// non-explicit customer detail.
								if (!isExplicit) {
									JsonObject json = new JsonObject();
									json.addProperty("accountId", record.getParamValueByName("accountId"));
									json.addProperty("customerId", customerId);
									json.addProperty("accountType", accountType);
									json.addProperty("accountName", record.getParamValueByName("accountName"));
									json.addProperty("arrangementId", record.getParamValueByName("arrangementId"));
									json.addProperty("roleDisplayName", roleDisplayName);
									json.addProperty("availableFunds", record.getParamValueByName("availableFunds"));
									jsonarray.add(json);
									logger.debug("  Account json condition  ..." + json.toString());
								}
							}
						  }
						}
					}
				}
			}
			// The same JSON string and login user id are passed both as service inputs and as
			// request parameters.
			HashMap<String, Object> inputParams = new HashMap<String, Object>();
			inputParams.put("accounts", jsonarray.toString());
			inputParams.put("customerId", loginUserId);
			request.addRequestParam_("accounts", jsonarray.toString());
			request.addRequestParam_("customerId", loginUserId);
			// These totals grow across the second pass through calculateAvailableBalance and
			// calculateOutStandingBalance.
			double totalAvailableBalance = 0;
			double totalOutStandingBalance = 0;
			Record accountBalanceRecord = new Record();

			logger.debug("input params in GetAccountDetailsByAccountIdListPreProcessor::::" + inputParams.toString());
			// NewAccountProcessing decides which accounts survive. Its "accounts" string is a
			// space-separated list of the ids kept, and "newAccounts" marks the accounts not seen before.
			Result newAccountProcessing = CommonUtils.callIntegrationService(request, inputParams, request.getHeaderMap(), "dbpProductServices", "NewAccountProcessing", true);
			logger.debug("Result from NewAccountProcessing is::::" + ResultToJSON.convert(newAccountProcessing));
			String accountsString = newAccountProcessing.getParamValueByName("accounts");
			// Splits on whitespace; a null "accounts" value gives an empty list, so the second
			// pass then emits no product.
			List<String> returnedAccounts = Arrays.asList(StringUtils.split(StringUtils.defaultString(accountsString)));

			String newAccounts = newAccountProcessing.getParamValueByName("newAccounts");
			logger.debug("accountsString ::"+accountsString);
			logger.debug("newAccounts ::" +newAccounts);
			// Maps each new accountId to its core customer id; the set holds the distinct core
			// customer ids that default actions are fetched for.
			Map<String,String> newAcntCoreCustomerId = new HashMap<String,String>(); 
			HashSet<String> newAccountCoreCustomerIdList = new HashSet<String>();
			ArrayList<String> accountsWithoutAlerts = new ArrayList<>();
			Map<String,Set> coreCustomerActions = new HashMap<String,Set>();
			
			// newAccounts is a "|"-separated list of "coreCustomerId:accountId" pairs
			if (StringUtils.isNotBlank(newAccounts)){
				// For "C1:A1|C2:A2" this gives the map {A1=C1, A2=C2} and the set {C1, C2}; if one
				// accountId appears twice, the later pair wins.
				String[] accountsInfo = newAccounts.split("\\|");
				for(int i=0;i<accountsInfo.length;i++ ){
					String[] singleAccountInfo = accountsInfo[i].split(":");
					newAcntCoreCustomerId.put(singleAccountInfo[1],singleAccountInfo[0]);
					newAccountCoreCustomerIdList.add(singleAccountInfo[0]);
				}
			}
			
			if(!newAccountCoreCustomerIdList.isEmpty()){
			// Default actions are fetched only when there are new accounts. A failure inside
			// fetchDefaultAccountActions returns null, and new accounts then get no actions.
			coreCustomerActions = fetchDefaultAccountActions(request,loginUserId,newAccountCoreCustomerIdList);
			logger.debug("****************************************** GetAccountsByCoreCustomerIdListConcPostProcessor coreCustomerActions : "
					+ coreCustomerActions);
			}
			logger.debug("newAcntCoreCustomerId ::"+newAcntCoreCustomerId.toString());
			logger.debug("newAccountCoreCustomerIdList ::"+newAccountCoreCustomerIdList.toString());
			// newAccCacheObj collects one entry per new account, and accountBalanceObj one entry
			// per product counted in the available total.
			JSONArray newAccCacheObj = new JSONArray();
			JSONArray accountBalanceObj = new JSONArray();
			// Holds arrangementIds of products already emitted, so the same arrangement under
			// another account-type record is output once.
			Set<String> arrangementSet = new HashSet<String>();
			for (Record record : accountTypeRecords) {
				List<Record> products = record.getDatasetById("products") != null ? record
						.getDatasetById("products")
						.getAllRecords() : new ArrayList<Record>();
				for (Record product : products) {
					logger.debug("*********************** GetAccountsByCoreCustomerIdListConcPostProcessor arrangementSet :" + arrangementSet);
					logger.debug("*********************** GetAccountsByCoreCustomerIdListConcPostProcessor arrangementId :" + product.getParamValueByName("arrangementId"));
					logger.debug("*********************** GetAccountsByCoreCustomerIdListConcPostProcessor arrangementId already present :" + arrangementSet.contains(product.getParamValueByName("arrangementId")));
					// The id is added to arrangementSet only when a product is emitted, so a
					// product dropped for an empty type does not block a later product with the
					// same arrangementId.
					if(arrangementSet.contains(product.getParamValueByName("arrangementId"))) {
						continue;
					}
					JsonObject accountHolderjson = new JsonObject();
					String accountId = CommonUtils.getParamValue(product, "accountId");
					logger.debug("for AccountId ::"+accountId+" ::"+returnedAccounts.contains(accountId));
					// Only an accountId that is one of the returned ids passes; with no returned
					// "accounts" string, none does.
					if(!returnedAccounts.contains(accountId)) {
						logger.debug("Explicit account ::"+ accountId);
						continue;
					}else {
						// An exception here is logged and the product still goes on to the field
						// setup below, possibly without an isNew flag.
						try {
							if (newAcntCoreCustomerId.containsKey(accountId)){
								logger.debug("new account accountsWithoutAlerts  :: "+ accountId);
								JSONObject newAcc = new JSONObject();
								// Both keys carry the same account id in the cached entry.
								newAcc.put("accountID", accountId);
								newAcc.put("Account_id", accountId);
								if(coreCustomerActions != null && coreCustomerActions.get(newAcntCoreCustomerId.get(accountId)) != null){
									// A new account gets the default actions of the core customer
									// it was reported under, as a JSON array string. If that
									// customer has no entry, it gets no actions but is still new.
									String actions = convertHashSetToJsonArrayString(coreCustomerActions.get(newAcntCoreCustomerId.get(accountId)));
									newAcc.put("actions",actions);
									product.addStringParam("actions",actions);	
								}
								product.addParam("isNew", "true");
								// New account ids are collected here for the alert subscription
								// call made after the result is built.
								accountsWithoutAlerts.add(accountId); 
								newAccCacheObj.put(newAcc);
							}else {
								product.addParam("isNew", "false");
							}
						}catch(Exception e) {
							logger.error("Exception occured while fetching the corecustomer account level default actions"+e.getMessage());
						}
					}
					
					// The holder value is wrapped as a JSON string, so "X" becomes
					// {"username":"X","fullname":"X"}.
					String accountHolder = CommonUtils.getParamValue(product, "accountHolder");
					
					accountHolderjson.addProperty("username", accountHolder);
					accountHolderjson.addProperty("fullname", accountHolder);
					product.addStringParam("accountHolder", accountHolderjson.toString());
					
					product.addStringParam("branchName", product.getParamValueByName("branchName"));
					// A non-blank portfolioId sets isPortFolioAccount to "true", otherwise
					// "false".
					if(StringUtils.isNotBlank(product.getParamValueByName("portfolioId"))){
						product.addStringParam("isPortFolioAccount",Boolean.TRUE.toString());
					}else {
						product.addStringParam("isPortFolioAccount",Boolean.FALSE.toString());
					}
					
					
					// Unmapped types are kept unchanged, while a raw type in the exclusion list
					// becomes empty, which drops the product at the type check below.
					String accountType = product.getParamValueByName("accountType");
					String productType = accountType;
					if(temenosUtils.accountTypesMap.containsKey(accountType)) {
						accountType = temenosUtils.accountTypesMap.get(accountType);
					}
					if(exclusionAccountTypeList.contains(productType)) {
						accountType = "";
					}
					String customerReference = CommonUtils.getParamValue(product, "customerReference");
					// customerReference takes precedence for nickName and displayName; otherwise a
					// non-blank accountName is used, and if both are empty neither field is set.
					if (!"".equalsIgnoreCase(customerReference)) {
						product.addStringParam("nickName", customerReference);
						product.addStringParam("displayName", customerReference);
					} else {
						String accountName = product.getParamValueByName("accountName") != "" ? product
								.getParamValueByName("accountName") : "";
						if (StringUtils.isNotBlank(accountName)) {
							product.addStringParam("nickName", accountName);
							product.addStringParam("displayName", accountName);
						}
					}
					// Only products with a non-empty type after mapping are emitted, counted in
					// the totals and recorded in arrangementSet.
					if (accountType != null && !"".equalsIgnoreCase(accountType)) {
						String principalBalance = product.getParamValueByName("principalBalance");
						// Deposit takes principalBalance and Checking or Savings take
						// availableFunds as availableBalance; other types keep whatever
						// availableBalance they already had.
						if ("Deposit".equalsIgnoreCase(accountType)) {
							product.addStringParam("availableBalance", principalBalance);
						} else if("Checking".equalsIgnoreCase(accountType) || "Savings".equalsIgnoreCase(accountType)){
							product.addStringParam("availableBalance", product.getParamValueByName("availableFunds"));
						}
						product.addParam("accountType", accountType);
						
						// A null loginUserId also enters this branch, since
						// "".equalsIgnoreCase(null) is false.
						if (!"".equalsIgnoreCase(loginUserId)) {
							
							product.addStringParam("supportBillPay", "1");
							product.addStringParam("supportChecks", "1");
							product.addStringParam("supportDeposit", "1");
							
							// Compared with the raw, unmapped type, the same value checked against
							// the exclusion list.
							if(NoDebitAccountTypeList.contains(productType))
								product.addStringParam("supportTransferFrom", "0");
							else 
								product.addStringParam("supportTransferFrom", "1");
							product.addStringParam("supportTransferTo", "1");
							
							// A loan pending closure hides the due amount and disallows transfers
							// into it.
							if (accountType != null && "Loan".equalsIgnoreCase(accountType)) {
								if (product.getParamValueByName("arrangementStatus") != null
										&& product.getParamValueByName("arrangementStatus").equals("PENDING.CLOSURE")) {
									product.addStringParam("showPayDueAmount", "false");
									product.addStringParam("supportTransferTo", "0");
								} else {
									product.addStringParam("showPayDueAmount", "true");
								}
							}
							
							// Accounts are keyed by accountId, so a later product with the same id
							// replaces the earlier one in the session map.
							Account account = TemenosUtils.copyToAccount(Account.class, product);
							accounts.put(account.getAccountId(), account);
						}
						String estatement = CommonUtils.getParamValue(product, "statement");
						// The comparison ignores case, so "estatement" also enables it.
						if (StringUtils.isNotBlank(estatement) && StringUtils.equalsIgnoreCase(estatement, "ESTATEMENT")) {
							product.addStringParam("eStatementEnable", "true");
						} else {
							product.addStringParam("eStatementEnable", "false");
						}
						arrangementSet.add(product.getParamValueByName("arrangementId"));
						JSONObject accountBalance = new JSONObject();
						// Both calculators read the mapped accountType and the availableBalance
						// set above, so they must run after those fields are written;
						// accountBalance is filled only when the product is counted.
						totalAvailableBalance = calculateAvailableBalance(product, totalAvailableBalance, accountBalance);
						totalOutStandingBalance = calculateOutStandingBalance(product, totalOutStandingBalance);

						logger.debug(">>>>totalAvailableBalance ### " + totalAvailableBalance);
						logger.debug(">>>>totalOutStandingBalance ### " + totalOutStandingBalance);
						accountFinals.add(product);
						logger.debug("********************** accountBalance :" + accountBalance);
						// Only products that were counted add an entry to the cached balance list.
						if(!accountBalance.toString().equals("{}") && accountBalance.length() != 0)
						  accountBalanceObj.put(accountBalance);
					}
				}
			}

			// The session gets the accounts map as Gson JSON only when at least one account
			// reached the capability branch.
			if (!accounts.isEmpty()) {
				Gson gson = new Gson();
				String gsonAccounts = gson.toJson(accounts);
				temenosUtils.insertIntoSession("Accounts", gsonAccounts, request);
			}
			accountBalanceRecord.addStringParam("totalAvailableBalance", String.valueOf(totalAvailableBalance));
			accountBalanceRecord.addStringParam("totalOutStandingBalance", String.valueOf(totalOutStandingBalance));
			// For example, 1500.0 available and 400.0 outstanding give a netBalance of "1100.0".
			accountBalanceRecord.addStringParam("netBalance", String.valueOf(totalAvailableBalance - totalOutStandingBalance));
			Dataset accountBalanceDS = new Dataset("AccountBalance");
			accountBalanceDS.addRecord(accountBalanceRecord);
			// Removes the loop data from the incoming result; the caller receives the new
			// finalResult built below.
			result.removeDatasetById("LoopDataset");

			Result finalResult = new Result();
			Dataset ds = new Dataset("Accounts");
			ds.addAllRecords(accountFinals);
			finalResult.addDataset(ds);
			finalResult.addDataset(accountBalanceDS);
			finalResult.addOpstatusParam(0);
			finalResult.addHttpStatusCodeParam(200);
			
			// Each cache entry is written only when its array is non-empty, under a key made from
			// the login user id, with 3600 as the third argument.
			JSONObject cacheJson = new JSONObject();
			cacheJson.put("Accounts",newAccCacheObj);
			if(newAccCacheObj.length() > 0)
			   MemoryManager.saveIntoCache("ACCOUNTS"+loginUserId+"NewAccounts", cacheJson.toString(), 3600);
			JSONObject accountbalanceJson = new JSONObject();
			accountbalanceJson.put("totalOutStandingBalance",String.valueOf(totalOutStandingBalance));
			accountbalanceJson.put("Accounts",accountBalanceObj);
			if(accountBalanceObj.length() > 0)
			   MemoryManager.saveIntoCache("ACCOUNTS"+loginUserId+"AccountBalance", accountbalanceJson.toString(), 3600);
			// The alert subscription is started only when new accounts exist; its callable
			// captures the request, response and finalResult.
			if(accountsWithoutAlerts.size()!=0){
				Callable<Result> enableServiceCallable = new Callable<Result>() {

				@Override
				public Result call() throws Exception {
					logger.debug("inside enableServiceCallable :::");
					return invokeServiceForNewAccounts(request,response,finalResult,loginUserId,accountsWithoutAlerts);
					}
				};
				try {
					// If handing over the task is interrupted, the error is logged and the
					// thread's interrupt flag is set again.
					ThreadExecutor.getExecutor().execute(enableServiceCallable);
				} catch (InterruptedException e) {
					logger.error("GetAccountsByCoreCustomerIdListConcPostProcessor throw error ", e);
					Thread.currentThread().interrupt();
				}	
			}
			logger.debug(
					"****************************************** GetAccountsByCoreCustomerIdListConcPostProcessor finalResult :"
							+ ResultToJSON.convert(finalResult));
			logger.debug(
					"****************************************** GetAccountsByCoreCustomerIdListConcPostProcessor end ************************");
			return finalResult;
		}
	}	
	
	
	/**
	 * Joins the new account ids with commas, so [A1, A2] becomes "A1,A2", and calls
	 * AdminConsole.subscribeAlertsCustom with an admin token; any exception is logged, and the
	 * passed result is always returned unchanged.
	 */
	public Result invokeServiceForNewAccounts(DataControllerRequest request,DataControllerResponse response,Result result,String loginUserId, ArrayList<String> accountsWithoutAlerts) throws ApplicationException {

		try{
		String backendToken = AdminUtil.getAdminToken(request);
		StringBuffer strBuffer = new StringBuffer();
		for (String str : accountsWithoutAlerts) { 
		  strBuffer.append(str).append(",");
	    } 
		// Drops the trailing comma; the caller passes a non-empty list.
		String accountIds = strBuffer.substring(0, strBuffer.length() - 1);
		Map<String, String> inputParams = new HashMap<>();
		inputParams.put("userId",loginUserId);
		inputParams.put("accountsMap",accountIds);
		inputParams.put("X-Kony-Authorization",backendToken);
		inputParams.put("olbflow","true");
		request.addRequestParam_("userId",loginUserId);
		request.addRequestParam_("accountsMap",accountIds);
		request.addRequestParam_("X-Kony-Authorization",backendToken);
		// companyList and userDetails are set as empty request parameters only, not as service
		// inputs.
		request.addRequestParam_("companyList","");
		request.addRequestParam_("userDetails","");
		request.addRequestParam_("olbflow","true");
		AdminUtil.invokeAPI(inputParams,"AdminConsole.subscribeAlertsCustom", request);		
		}catch(Exception e){
			logger.error("Failed to invoke service c360int svc:",e);
		}
		return result;
	}
	
	
		
	 /**
	  * Calls the default-actions procedure once per core customer id and splits the first record's
	  * defaultAccountActions on commas, so "a1,a2" gives {a1, a2}; any exception, including a null
	  * actions value, ends the loop and returns null, discarding ids already fetched.
	  */
	 public Map<String,Set> fetchDefaultAccountActions(DataControllerRequest request,String customerId, HashSet<String> coreCustomerIdList) {

		 Map<String, Object> inputParams = new HashMap<>();
		 Map<String,Set> coreCustomerActions = new HashMap<String,Set>();
		 try{
			 for(String coreCustomerId : coreCustomerIdList){
				// A fresh input map is built for each core customer id.
				inputParams = new HashMap<>();
				inputParams.put("_userId",customerId);
				inputParams.put("_coreCustomerId",coreCustomerId);
			    request.addRequestParam_("_userId",customerId);
			    request.addRequestParam_("_coreCustomerId",coreCustomerId);
				Result defaultactions = CommonUtils.callIntegrationService(request,inputParams,request.getHeaderMap(), "dbpRbLocalServicesdb", "dbxdb_fetch_default_account_actions_proc", true);
				String actions = defaultactions.getDatasetById("records").getAllRecords().get(0).getParamValueByName("defaultAccountActions");
				coreCustomerActions.put(coreCustomerId, new HashSet<>(Arrays.asList(StringUtils.split(actions,","))));
			 }
		    return coreCustomerActions;
		 }catch(Exception e){
			 e.printStackTrace();
			 return null;
		 }
     }
    
    /**
     * Builds a Gson JSON array string such as ["a1","a2"], ordered as the set iterates.
     */
    private String convertHashSetToJsonArrayString(Set<String> addedActions){
		JsonArray actionsList = new JsonArray();
		for(String action: addedActions){
			actionsList.add(action);
		}
		return actionsList.toString();
    }
	
		@SuppressWarnings("unchecked")
	public Set<String> getJointAccountAccessRoles(Map<String, Object> headersMap) {
		logger.debug("Inside getJointAccountAccessRoles method...");
		String jointAccountAccessRoles = BundleConfigurationHandler.fetchBundleConfigurations("C360",
				"JOINT_ACCOUNT_ACCESS_ALLOWED_ROLES", headersMap);
		logger.debug("jointAccountAccessRoles are.." + jointAccountAccessRoles);
		Set<String> jointAccountAccessRolesSet = new HashSet<String>();
		try {
			jointAccountAccessRolesSet = new HashSet<String>(Arrays.asList(jointAccountAccessRoles.split(",")));
			logger.debug("jointAccountAccessRolesSet are.." + jointAccountAccessRolesSet);
		} catch (NullPointerException np) {
		}
		return jointAccountAccessRolesSet;
	}
	
		
	/**
	 * Reads a server property and splits it keeping empty tokens, so "a,,b" gives [a, "", b] and a
	 * missing or empty property gives an empty list; tokens are not trimmed.
	 */
	public List<String> getPropertyValueConvertToList(String serverEnvPropertyKey, String Separator,
			DataControllerRequest request) {
		String serverPropValue = CommonUtils.getServerEnvironmentProperty(serverEnvPropertyKey, request);
		serverPropValue = serverPropValue == null ? "" : serverPropValue;
		return Arrays.asList(StringUtils.splitPreserveAllTokens(serverPropValue, Separator));
	}

	/**
	 * Adds a product's availableBalance to the running total only for Checking, Deposit or Savings
	 * accounts in EUR whose productId contains neither OVERDRAFT nor OVD. For example, a total of
	 * 100.0 plus a Savings EUR balance of "50.25" gives 150.25, and accountBalance then gets that
	 * accountId and balance. A non-numeric balance makes Double.valueOf throw.
	 */
	public double calculateAvailableBalance(Record product, double totalValue, JSONObject accountBalance) {

		logger.debug(" calculateAvailableBalance >>> PRODUCT_ID " + product.getParamValueByName("productId"));
		logger.debug(" calculateAvailableBalance >>> CURRENCY_CODE " + product.getParamValueByName("currencyCode"));
		logger.debug(" calculateAvailableBalance >>> ACCOUNT_TYPE " + product.getParamValueByName("accountType"));

		boolean isValidAccountType = (product.getParamValueByName("accountType") != null
				&& (product.getParamValueByName("accountType").equalsIgnoreCase("Checking") 
						|| product.getParamValueByName("accountType").equalsIgnoreCase("Deposit") 
						|| product.getParamValueByName("accountType").equalsIgnoreCase("Savings")))
								? Boolean.TRUE : Boolean.FALSE;

		if (isValidAccountType) {

			// False when productId contains OVERDRAFT or OVD; a null productId counts as valid.
			boolean isValidProduct = (product.getParamValueByName("productId") != null
					&& (product.getParamValueByName("productId").contains("OVERDRAFT")
							|| product.getParamValueByName("productId").contains("OVD"))) ? Boolean.FALSE
									: Boolean.TRUE;

			boolean isValidCurrency = (product.getParamValueByName("currencyCode") != null
					&& product.getParamValueByName("currencyCode").equalsIgnoreCase("EUR")) ? Boolean.TRUE
							: Boolean.FALSE;

			logger.debug(" calculateAvailableBalance >>> isValidProduct#" + isValidProduct + " #isValidCurrency #"
					+ isValidCurrency + "#isValidAccountType #" + isValidAccountType);

			logger.debug(
					" calculateAvailableBalance >>> AVAILABLE_BALANCE " + product.getParamValueByName("availableBalance"));

			if (isValidProduct && isValidCurrency && product.getParamValueByName("availableBalance") != null) {

				logger.debug(" calculateOutStandingBalance >>> totalValue  " + totalValue + " # AVAILABLE_BALANCE "
						+ product.getParamValueByName("availableBalance"));
				totalValue += Double.valueOf(product.getParamValueByName("availableBalance"));
				accountBalance.put("accountId", product.getParamValueByName("accountId"));
				accountBalance.put("availableBalance", product.getParamValueByName("availableBalance"));
			}

		}
		logger.debug(" calculateAvailableBalance >>> final totalValue " + totalValue);
		return totalValue;

	}

	/**
	 * Adds a product's outstandingBalance to the running total only for Mortgage or Loan accounts
	 * in EUR whose productId contains neither OVERDRAFT nor OVD; any other product returns the
	 * total unchanged.
	 */
	public double calculateOutStandingBalance(Record product, double totalValue) {

		boolean isValidAccountType = (product.getParamValueByName("accountType") != null
				&& (product.getParamValueByName("accountType").equalsIgnoreCase("Mortgage")
						|| product.getParamValueByName("accountType").equalsIgnoreCase("Loan")))
								? Boolean.TRUE : Boolean.FALSE;

		if (isValidAccountType) {

			logger.debug(" calculateOutStandingBalance >>> PRODUCT_ID " + product.getParamValueByName("productId"));
			logger.debug(" calculateOutStandingBalance >>> CURRENCY_CODE "
					+ product.getParamValueByName("currencyCode"));
			logger.debug(
					" calculateOutStandingBalance >>> ACCOUNT_TYPE " + product.getParamValueByName("accountType"));

			boolean isValidProduct = (product.getParamValueByName("productId") != null
					&& (product.getParamValueByName("productId").contains("OVERDRAFT")
							|| product.getParamValueByName("productId").contains("OVD"))) ? Boolean.FALSE
									: Boolean.TRUE;

			boolean isValidCurrency = (product.getParamValueByName("currencyCode") != null
					&& product.getParamValueByName("currencyCode").equalsIgnoreCase("EUR")) ? Boolean.TRUE
							: Boolean.FALSE;

			logger.debug(" calculateOutStandingBalance >>> isValidProduct#" + isValidProduct + " #isValidCurrency #"
					+ isValidCurrency + "#isValidAccountType #" + isValidAccountType);

			logger.debug(" calculateOutStandingBalance >>> OUTSTANDING_BALANCE "
					+ product.getParamValueByName("outstandingBalance"));

			if (isValidProduct && isValidCurrency && product.getParamValueByName("outstandingBalance") != null) {

				logger.debug(" calculateOutStandingBalance >>> totalValue  " + totalValue + " # OUTSTANDING_BALANCE "
						+ product.getParamValueByName("outstandingBalance"));
				totalValue += Double.valueOf(product.getParamValueByName("outstandingBalance"));

			}

		}
		logger.debug(" calculateOutStandingBalance >>> final totalValue " + totalValue);
		return totalValue;
	}
}
