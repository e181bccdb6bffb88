/*
 * Reshapes an account-details response. It gathers the product records from every Accounts dataset
 * under LoopDataset and marks accounts listed in the newAccounts parameter as new. It then maps
 * backend account types through TemenosUtils and server properties, and sets display names,
 * balances, feature flags and an eStatement flag. Only products whose mapped type is non-blank are
 * kept. Kept accounts are stored as JSON in the session under Accounts, and a fresh Result holding
 * only an Accounts dataset is returned. New account ids are then passed to
 * invokeServiceForNewAccounts through ThreadExecutor for an alert subscription call.
 */
package com.telsalor.dbx.temenos.accounts;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbp.exception.ApplicationException;
import com.kony.dbputilities.util.AdminUtil;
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

public class GetAccountDetailsByAccountIdConcPostProcessor  extends BasePostProcessor implements AccountsConstants {

	private static final Logger logger = Logger.getLogger(GetAccountDetailsByAccountIdConcPostProcessor.class);

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		logger.error("****************************************** GetAccountDetailsByAccountIdPostProcessor start ************************");
		logger.debug("****************************************** GetAccountDetailsByAccountIdPostProcessor response : " +response.getResponse());

		// loginUserId decides below whether feature flags are set and whether an Account object is
		// cached for the session.
		String loginUserId = request.getParameter("loginUserId");

		Dataset accountTypeDS = result.getDatasetById("LoopDataset");
		List<Record> records = accountTypeDS.getAllRecords();
		List<Record> accountTypeRecords = new ArrayList<Record>();


		// Each LoopDataset record holds one Accounts dataset, and their records are merged into a
		// single list before processing.
		for(Record record : records) {
			Dataset accountsDS = record.getDatasetById("Accounts");
			accountTypeRecords.addAll(accountsDS.getAllRecords());
		}
		HashMap<String,Account> accounts = new HashMap<String,Account>();

		List<Record> accountFinals = new ArrayList<Record>();

		String newAccounts = request.getParameter("newAccounts");

		Map<String,String> newAcntCoreCustomerId=new HashMap<String,String>();
		HashSet<String> newAccountCoreCustomerIdList=new HashSet<String>();
		ArrayList<String> accountsWithoutAlerts = new ArrayList<String>();
		Map<String,Set> coreCustomerActions=new HashMap<String,Set>();

		// newAccounts is a pipe-separated list of colon pairs, where the second field is the
		// account id and the first the core customer id. For example, "C1:A1|C2:A2" yields the map
		// {A1=C1, A2=C2} and the set {C1, C2}.
		if (StringUtils.isNotBlank(newAccounts)) {
			String[] accountsInfo=newAccounts.split("\\|");
			for(int i=0; i<accountsInfo.length; i++)
			{
			
				String[] singleAccountInfo=accountsInfo[i].split(":");
				newAcntCoreCustomerId.put(singleAccountInfo[1],singleAccountInfo[0]);
				newAccountCoreCustomerIdList.add(singleAccountInfo[0]);
			}

		}

		logger.debug("****************************************** GetAccountDetailsByAccountIdPostProcessor coreCustomerActions : " +coreCustomerActions);

		// TemenosUtils must load the account type properties from the request before
		// accountTypesMap is read inside the loop.
		if(!(accountTypeRecords==null || accountTypeRecords.isEmpty())) {

			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			temenosUtils.loadAccountTypeProperties(request);
			// Both lists come from server environment properties split on commas. Products whose
			// raw accountType is in the exclusion list are dropped, and those in the no-debit list
			// get supportTransferFrom 0.
			List<String> NoDebitAccountTypeList = getPropertyValueConvertToList("EURO_NO_DEBIT_LIST", ",", request);
			logger.debug("NoDebitAccountTypeList "+ NoDebitAccountTypeList.toString());

			List<String> exclusionAccountTypeList = getPropertyValueConvertToList("EURO_EXCLUSION_LIST", ",", request);
			logger.debug("GetAccountsByCoreCustomerIdListPostProcessor exclusionAccountTypeList " +exclusionAccountTypeList);

			String accountName="";
			for(Record record: accountTypeRecords) {

				// Records without a products dataset add nothing to the output.
				List<Record> products = record.getDatasetById("products")!=null? record.getDatasetById("products").getAllRecords():null;
				if(products == null) {
					continue;
				}

				for(Record product : products) {
					JsonObject accountHolderjson = new JsonObject();
					String accountId = CommonUtils.getParamValue(product, "accountId");
					try {
					// Accounts found in newAccounts are flagged isNew true and queued for the
					// alert subscription call after the loop.
					if(newAcntCoreCustomerId.containsKey(accountId)) {
						product.addParam("isNew", "true");
						accountsWithoutAlerts.add(accountId);
					}
					else {
						
							product.addParam("isNew", "false");
					}	
					}catch (Exception e) {
						logger.error("Exception occured while fetching the corecustomer account level default actions"+e.getMessage());
					}
					

					// accountHolder is replaced by a JSON string holding the same value under
					// username and fullname, e.g. "Jo" becomes {"username":"Jo","fullname":"Jo"}.
					String accountHolder = CommonUtils.getParamValue(product, "accountHolder");
					accountHolderjson.addProperty("username", accountHolder);
					accountHolderjson.addProperty("fullname", accountHolder);
					product.addStringParam("accountHolder", accountHolderjson.toString());
					product.addStringParam("branchName", product.getParamValueByName("branchName"));
					if(StringUtils.isNotBlank(product.getParamValueByName("portfolioId"))) {
						product.addStringParam("isPortFolioAccount", Boolean.TRUE.toString());
					}else {
						product.addStringParam("isPortFolioAccount", Boolean.FALSE.toString());
					}
					String accountType = product.getParamValueByName("accountType");
					// productType keeps the raw backend type, because the exclusion and no-debit
					// lists are matched against it after accountType has been mapped.
					String productType = accountType;

					if(temenosUtils.accountTypesMap.containsKey(accountType)) {
						accountType =temenosUtils.accountTypesMap.get(accountType);
					}
					if(exclusionAccountTypeList.contains(productType))
						accountType = "";

					String customerReference = CommonUtils.getParamValue(product, "customerReference");

					// A non-empty customerReference wins over accountName for nickName and
					// displayName; when both are blank, neither is set.
					if(!"".equalsIgnoreCase(customerReference)) {
						product.addStringParam("nickName", customerReference);
						product.addStringParam("displayName", customerReference);

					} else {
						accountName=product.getParamValueByName("accountName") !="" ? product.getParamValueByName("accountName") : "";

						if(StringUtils.isNotBlank(accountName)) {
							product.addStringParam("nickName", accountName);
							product.addStringParam("displayName",accountName);
						}
					}
					// Only products with a non-blank mapped type reach this block, and only these
					// are added to the output list.
					if(!(accountType ==null || "".equalsIgnoreCase(accountType))) {
						String principalBalance = product.getParamValueByName("principalBalance");

						// Deposit accounts show principalBalance as the available balance, and
						// Checking and Savings show availableFunds; other types keep their own
						// availableBalance.
						if("Deposit".equalsIgnoreCase(accountType)) {
							product.addStringParam("availableBalance", principalBalance);
						}
						else if("Checking".equalsIgnoreCase(accountType) || "Savings".equalsIgnoreCase(accountType)) {
							product.addStringParam("availableBalance", product.getParamValueByName("availableFunds"));
						}
						product.addParam("accountType", accountType);

						// Only an empty loginUserId skips this block. Inside it, the flags are set
						// and the product is copied into an Account keyed by account id, so a
						// repeated id keeps the last copy.
						if(!"".equalsIgnoreCase(loginUserId)) {


							product.addStringParam("supportBillPay", "1");
							product.addStringParam("supportChecks", "1");
							product.addStringParam("supportDeposit", "1");
							if(NoDebitAccountTypeList.contains(productType)) {
								product.addStringParam("supportTransferFrom", "0");
							}else {
								product.addStringParam("supportTransferFrom", "1");
							}
							product.addStringParam("supportTransferTo", "1");

							Account account = TemenosUtils.copyToAccount(Account.class, product);
							accounts.put(account.getAccountId(), account);

						}

						String estatement=CommonUtils.getParamValue(product,"statement");

						// eStatementEnable is true only when statement equals ESTATEMENT, ignoring
						// case.
						if(StringUtils.isNotBlank(estatement) && StringUtils.equalsIgnoreCase(estatement,"ESTATEMENT")) {
							product.addStringParam("eStatementEnable","true");
						}else {
							product.addStringParam("eStatementEnable","false");
						}
					accountFinals.add(product);

				}
			}
			}

			// The session receives the map serialised by Gson as a JSON object keyed by account
			// id; nothing is stored when no Account was built.
			if(!accounts.isEmpty()) {
				Gson gson = new Gson();
				String gsonAccounts = gson.toJson(accounts);
				temenosUtils.insertIntoSession("Accounts",gsonAccounts,request);
			}

			// The returned Result is a new object, so params and datasets other than the built
			// Accounts dataset are not passed on.
			result.removeDatasetById("LoopDataset");
			Result finalResult = new Result();
			Dataset ds = new Dataset("Accounts");
			ds.addAllRecords(accountFinals);
			finalResult.addDataset(ds);
			finalResult.addOpstatusParam(0);
			finalResult.addHttpStatusCodeParam(200);

			// The subscription call is handed to ThreadExecutor only when new accounts were seen,
			// and the Result it returns is not used here. On interruption the error is logged and
			// the thread's interrupt flag is restored.
			if (accountsWithoutAlerts.size() != 0) {
				Callable<Result> enableServiceCallable = new Callable<Result>() {
				    @Override
				    public Result call() throws Exception {
				    	logger.error("inside enableServiceCallable :::");
				    	return invokeServiceForNewAccounts(request,response,finalResult,loginUserId,accountsWithoutAlerts);
				    }
				};
				try {
					ThreadExecutor.getExecutor().execute(enableServiceCallable);
					 
				} catch (InterruptedException e) {
					logger.error("GetAccountDetailsByAccountIdPostProcessor throw error ", e);
					Thread.currentThread().interrupt();
				}
			}
			
			logger.error("****************************************** GetAccountDetailsByAccountIdPostProcessor finalResult :" +ResultToJSON.convert(finalResult));
			logger.error("****************************************** GetAccountDetailsByAccountIdPostProcessor end ************************");
			return finalResult;
		}else {
			logger.error("Accounts empty return result");
			Result emptyResult = new Result();
			emptyResult.addDataset(new Dataset("Accounts"));
			emptyResult.addOpstatusParam(0);
			emptyResult.addHttpStatusCodeParam(200);
			return emptyResult;
		}

	}
	
	
	/**
	 * Joins the new account ids with commas (e.g. [A1, A2] becomes "A1,A2") and calls
	 * AdminConsole.subscribeAlertsCustom with them, the login user id and an admin token, also
	 * setting these as request params. The list must be non-empty, because the trailing comma is
	 * cut with length - 1. Failures are logged and swallowed, and the passed result is returned
	 * unchanged.
	 */
	public Result invokeServiceForNewAccounts(DataControllerRequest request,DataControllerResponse response,Result result,String loginUserId,ArrayList<String> accountsWithoutAlerts)throws ApplicationException {
		try {
			
			String backendToken = AdminUtil.getAdminToken(request);
			StringBuffer strBuffer = new StringBuffer();
			for (String str : accountsWithoutAlerts) {
			    strBuffer.append(str).append(",");
			}
			String accountIds = strBuffer.substring(0, strBuffer.length() -1);
			Map<String, String> inputParams = new HashMap<String, String>();
			inputParams.put("userId", loginUserId);
			inputParams.put("accountsMap", accountIds);
			inputParams.put("X-Kony-Authorization",backendToken);
			inputParams.put("olbflow", "true");
			
			request.addRequestParam_("userId", loginUserId);
			request.addRequestParam_("accountsMap", accountIds);
			request.addRequestParam_("X-Kony-Authorization", backendToken);
			request.addRequestParam_("companyList", "");
			request.addRequestParam_("userDetails", "");
			request.addRequestParam_("olbflow", "true");
			
			AdminUtil.invokeAPI(inputParams,"AdminConsole.subscribeAlertsCustom", request);
			
		}catch(Exception e) {
			logger.error("Failed to invoke service c360int svc:",e);	
			}
		return result;
	}


	/**
	 * Calls dbxdb_fetch_default_account_actions_proc once per core customer id and stores the
	 * comma-split defaultAccountActions of the first returned record as a set under that id. Any
	 * exception, including an empty records dataset, makes it return null rather than a partial
	 * map.
	 */
	@SuppressWarnings("unused")
	public Map<String,Set> fetchDefaultAccountActions(DataControllerRequest request,String customerId,HashSet<String> coreCustomerIdList) {

		Map<String, Object> inputParams = new HashMap<String, Object>();
		Map<String,Set> coreCustomerActions=new HashMap<String,Set>();
		try {
			for (String coreCustomerId : coreCustomerIdList) {

				inputParams = new HashMap<String, Object>();
				inputParams.put("_userId", customerId);
				inputParams.put("_coreCustomerId", coreCustomerId);
				request.addRequestParam_("_userId", customerId);
				request.addRequestParam_("_coreCustomerId", coreCustomerId);
				Result defaultactions = CommonUtils.callIntegrationService(request,inputParams,request.getHeaderMap(),
						"dbpRbLocalServicesdb","dbxdb_fetch_default_account_actions_proc", true);
				String actions=defaultactions.getDatasetById("records").getAllRecords().get(0).getParamValueByName("defaultAccountActions");
				coreCustomerActions.put(coreCustomerId,new HashSet<String>(Arrays.asList(StringUtils.split(actions, ","))));
			}
			return coreCustomerActions;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Reads a server environment property and splits it on the separator, keeping empty tokens, so
	 * "A,,B" gives [A, , B]; a missing or empty property gives an empty list. The list comes from
	 * Arrays.asList and so cannot grow or shrink.
	 */
	public List<String> getPropertyValueConvertToList(String  serverEnvPropertyKey , String Separator , DataControllerRequest request){
		String serverPropValue = CommonUtils.getServerEnvironmentProperty(serverEnvPropertyKey, request);
		serverPropValue = serverPropValue == null ? "" : serverPropValue;
		return Arrays.asList(StringUtils.splitPreserveAllTokens(serverPropValue,Separator));
	}

}
