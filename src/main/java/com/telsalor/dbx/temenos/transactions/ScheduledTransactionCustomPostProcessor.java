/*
 * Post-processes a T24 standing-order listing before it reaches the client. Error handling runs
 * first; an error result is returned as is. Otherwise each record in the "Transactions" dataset is
 * enriched in place with derived fields: source account, description, type and service mappings,
 * status, frequency, payer, concatenated bank codes and record status. The records are then
 * grouped by transactionId, a transactionId-to-versionNumber JSON map is stored in session under
 * "StandingOrders", and the dataset is replaced by one record per group. Within a group, the
 * record with the highest version wins, and each kept record is flagged for pending approval.
 */
package com.telsalor.dbx.temenos.transactions;

import com.google.gson.Gson;
import com.telsalor.dbx.temenos.dto.TransactDate;
import com.telsalor.dbx.temenos.transfers.TransferUtils;
import com.telsalor.dbx.temenos.utils.T24ErrorAndOverrideHandling;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbx.BasePostProcessor;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ScheduledTransactionCustomPostProcessor extends BasePostProcessor implements TransactionConstants {

	private static final Logger logger = Logger.getLogger(ScheduledTransactionCustomPostProcessor.class);
	/**
	 * Maps T24 charge-bearer codes to display values for "paidBy"; for example "SHA" becomes
	 * "Both". A code not in the map makes get return null, and that null is what gets passed on.
	 */
	private static Map<String, String> CHARGE_BEARER_MAP = new HashMap<>();

	static {
		CHARGE_BEARER_MAP.put("SHA", "Both");
		CHARGE_BEARER_MAP.put("BEN", "Beneficiary");
		CHARGE_BEARER_MAP.put("OUR", "Self");
	}

	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {

		// Groups the enriched records by transactionId so that several versions of one order can
		// be collapsed later. Because it is a HashMap, the output order need not match the input
		// order.
		Map<String, ArrayList<Record>> paymentOrdersMap = new HashMap<String, ArrayList<Record>>();
		try {
			logger.debug("ScheduledTransactionCustomPostProcessor >>> IRIS RESPONSE : " + response.getResponse());
			logger.debug("ScheduledTransactionCustomPostProcessor >>> RESULT : " + ResultToJSON.convert(result));
			// Holds transactionId to versionNumber for the session copy; when an id repeats, the
			// later record's version overwrites the earlier one, whether or not it is higher.
			HashMap<String, String> transactions = new HashMap<String, String>();

			final TransactDate transactDate = TransactionUtils.getTransactDate(request);
			T24ErrorAndOverrideHandling errorHandlingutil = T24ErrorAndOverrideHandling.getInstance();
			
			// ProcessT24Error may return a different Result, so the reassigned value is what every
			// later step reads and what an early error return hands back.
			result = errorHandlingutil.ProcessT24Error(result, request, response);
			if(errorHandlingutil.isErrorResult(result)) {
             logger.error("ScheduledTransactionCustomPostProcessor final error result "+ResultToJSON.convert(result));
             return result;
			}
			/*
			 * Dataset may contain multiple records of same transaction with
			 * different version numbers
			 */
			Dataset transactionDS = result.getDatasetById("Transactions");
			// A result with no "Transactions" dataset makes this call fail; the exception is
			// caught below and the result is returned without the rebuild.
			List<Record> transactionRecords = transactionDS.getAllRecords();
			logger.debug("ScheduledTransactionCustomPostProcessor >>>" + transactionRecords.size());

			for (Record transactionRecord : transactionRecords) {
				String transactionId = transactionRecord.getParamValueByName("transactionId");
				logger.debug("ScheduledTransactionCustomPostProcessor >>> transactionId: " + transactionId);
				// The source account is the text before the first dot; for example "ABC.1" gives
				// "ABC". An id with no dot makes substring throw, which ends processing through
				// the catch block.
				String fromAccountNumber = transactionId.substring(0, transactionId.indexOf("."));
				logger.debug("ScheduledTransactionCustomPostProcessor >>> fromAccountNumber: " + fromAccountNumber);
				String description = "Transfer To "
						+ (transactionRecord.getParamValueByName("toAccountName") != null
								? transactionRecord.getParamValueByName("toAccountName")
								: "");
				// Captured before the record is rewritten below, so the later map lookups use the
				// original product name even after "paymentOrderProductName" is overwritten.
				String currentStandingOrderProductId = transactionRecord
						.getParamValueByName("paymentOrderProductName");
				
				transactionRecord.addStringParam("fromAccountNumber", fromAccountNumber);
				transactionRecord.addStringParam("description", description);
				// Stays "Pending" only for records without a product name, since the product
				// branch below overwrites it with "Active".
				transactionRecord.addStringParam("statusDescription", "Pending");
				logger.debug("ScheduledTransactionCustomPostProcessor >>> STANDING_ORDER_PRODUCT_NAME_KEY: "
						+ transactionRecord.getParamValueByName("paymentOrderProductName"));
				if (transactionRecord.getParamValueByName("paymentOrderProductName") != null) {
					logger.debug("ScheduledTransactionCustomPostProcessor >>> fromAccountNumber: " + fromAccountNumber);
					// The type, service and product-id mappings apply only when all three maps
					// know the product. Otherwise only serviceName is set, and transactionType is
					// later defaulted to blank if absent.
					if (TransferUtils.PAYMENT_ORDER_PRODUCT_MAP.containsKey(currentStandingOrderProductId)
							&& TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP
									.containsKey(currentStandingOrderProductId)
							&& TransferUtils.STANDING_ORDER_PRODUCTID_MAP
									.containsKey(currentStandingOrderProductId)) {

						transactionRecord.addStringParam("transactionType", TransferUtils.PAYMENT_ORDER_PRODUCT_MAP
								.get(currentStandingOrderProductId));
						transactionRecord.addStringParam("serviceName", TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP
								.get(currentStandingOrderProductId));

						// Case-insensitive comparison against the configured SEPA product id; SEPA
						// orders expose the destination account as "IBAN".
						if (currentStandingOrderProductId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("SEPA"))) {

							transactionRecord.addStringParam("paymentType", "SEPA");
							transactionRecord.addStringParam("beneficaryName",
									transactionRecord.getParamValueByName("toAccountName"));
							transactionRecord.addStringParam("IBAN",
									transactionRecord.getParamValueByName("toAccountNumber"));
						} else if (currentStandingOrderProductId
								.equalsIgnoreCase(TransferUtils.STO_IDS.optString("SWIFT"))) {

							transactionRecord.addStringParam("toExternalAccountNumber",
									transactionRecord.getParamValueByName("toAccountNumber"));
							transactionRecord.addStringParam("beneficaryName",
									transactionRecord.getParamValueByName("toAccountName"));
						}
						// Both product id and product name receive the same mapped value from
						// STANDING_ORDER_PRODUCTID_MAP.
						transactionRecord.addStringParam("paymentOrderProductId", TransferUtils.STANDING_ORDER_PRODUCTID_MAP
								.get(currentStandingOrderProductId));
						transactionRecord.addStringParam("paymentOrderProductName", TransferUtils.STANDING_ORDER_PRODUCTID_MAP
								.get(currentStandingOrderProductId));

					} else {

						transactionRecord.addStringParam("serviceName", "TRANSFER_FROM_OTHER_CHANNEL_CREATE");
					}
					logger.debug(" >>>> PAYMENT_TYPE : " + transactionRecord.getParamValueByName("paymentType"));
					logger.debug(" >>>> STANDING_ORDER_PRODUCT_NAME_KEY : "
							+ transactionRecord.getParamValueByName("paymentOrderProductName"));
					
					// A missing end date is normalised to blank, which the next step treats as
					// open-ended, so the order is kept.
					if (transactionRecord.getParamValueByName("frequencyEndDate") ==null) {
						transactionRecord.addStringParam("frequencyEndDate","");						
					}
					// Parsed as yyyy-MM-dd; a value in any other form throws ParseException and
					// stops the whole loop through the catch block.
					Date endDate =  StringUtils.isNotBlank(transactionRecord.getParamValueByName("frequencyEndDate")) ? new SimpleDateFormat("yyyy-MM-dd")
							    .parse(transactionRecord.getParamValueByName("frequencyEndDate")) : null;
					
					// Skips orders whose end date is on or before the current working date: an end
					// date equal to that day is dropped, and one a day later is kept. Skipped
					// records are never grouped or put into the session map, so they vanish from
					// the rebuilt dataset.
					if(endDate != null && !endDate.after(getCurrentWorkingDate(transactDate))){
						continue;
					}
				
				transactionRecord.addStringParam("statusDescription", "Active");
				transactionRecord.addStringParam("isScheduled", "true");
				logger.debug(" >>>> STATUS_DESCRIPTION : " + transactionRecord.getParamValueByName("statusDescription"));
				
				// The T24 frequency code is converted to the DBX form only for records that carry
				// a product name; others keep the raw value.
				transactionRecord.addStringParam("frequencyType", TransactionUtils
				.convertT24FrequencyToDbxFrequencyType(
						transactionRecord.getParamValueByName("frequencyType")));
				
				logger.debug(" >>>> PARAM_FREQUENCY_TYPE : "
						+ transactionRecord.getParamValueByName("frequencyType"));
				}
				if (transactionRecord.getParamValueByName("intermediaryBIC") == null) {
					transactionRecord.addStringParam("intermediaryBIC","");
				}
				if (transactionRecord.getParamValueByName("accountWithBankBIC") == null) {
					transactionRecord.addStringParam("accountWithBankBIC","");
				}
				
				// A blank or missing charge bearer gives a blank "paidBy" instead of a map lookup.
				if (transactionRecord.getParamValueByName("chargeBearer")==null || transactionRecord.getParamValueByName("chargeBearer").isEmpty()) {
					transactionRecord.addStringParam("paidBy","");
				}else {
					transactionRecord.addStringParam("paidBy",CHARGE_BEARER_MAP.get(transactionRecord.getParamValueByName("chargeBearer")));
				}
				if (transactionRecord.getParamValueByName("transactionType") == null) {
					transactionRecord.addStringParam("transactionType","");
				}
				if (transactionRecord.getParamValueByName("toAccountName") == null) {
					transactionRecord.addStringParam("toAccountName","");
				}
				
				// Display names from the nested dataset are joined with no separator into "notes";
				// for example "A", "" and "B" give "AB". An all-blank list leaves notes unset.
				List<Record> displayNamesArrayList = transactionRecord.getDatasetById("displayNames")!= null ? transactionRecord.getDatasetById("displayNames").getAllRecords(): new ArrayList<Record>();
				logger.debug(" >>>> displayNamesArrayList : " + displayNamesArrayList.size());
				if(displayNamesArrayList != null && displayNamesArrayList.size() > 0){
					String displayname = MergeArrayValueToString(displayNamesArrayList, "displayName");
					if (StringUtils.isNotBlank(displayname)) {
						transactionRecord.addStringParam("notes", displayname);
					}

				}
				
				// A non-empty list whose values are all blank keeps the earlier intermediaryBIC,
				// either the source value or the blank default set above; an empty or missing list
				// forces it to blank.
				List<Record> intermedBanksArrayList = transactionRecord.getDatasetById("intermedBanks")!= null ? transactionRecord.getDatasetById("intermedBanks").getAllRecords(): new ArrayList<Record>();
				logger.debug(" >>>> intermedBanksArrayList : " + intermedBanksArrayList.size());
				if(intermedBanksArrayList != null && intermedBanksArrayList.size() > 0) {
					String intermedBank = MergeArrayValueToString(intermedBanksArrayList, "intermedBank");
					if (StringUtils.isNotBlank(intermedBank)) {
						transactionRecord.addStringParam("intermediaryBIC", intermedBank);
					}

				} else {
					transactionRecord.addStringParam("intermediaryBIC","");
				}
				
				// Same rule as for intermediary banks, applied to accountWithBankBIC.
				List<Record> accountWithBanksArrayList = transactionRecord.getDatasetById("accountWithBanks")!= null ? transactionRecord.getDatasetById("accountWithBanks").getAllRecords(): new ArrayList<Record>();
				logger.debug(" >>>> accountWithBanksArrayList : " + accountWithBanksArrayList.size());
				if(accountWithBanksArrayList != null && accountWithBanksArrayList.size() > 0) {
					String accountWithBankBIC = MergeArrayValueToString(accountWithBanksArrayList, "accountWithBank");
					if (StringUtils.isNotBlank(accountWithBankBIC)) {
						transactionRecord.addStringParam("accountWithBankBIC", accountWithBankBIC);
					}

				} else {
					transactionRecord.addStringParam("accountWithBankBIC", "");
				}
				
				logger.debug(" >>>> NAU_STATUS : " + transactionRecord.getParamByName("nauStatus"));
				logger.debug(" >>>> RECORD_STATUS : " + transactionRecord.getParamByName("recordStatus"));
				
				// The presence of a nauStatus param, not its value, decides that it is preferred
				// over recordStatus; with neither present the status is blank. getMergedDataset
				// reads the result to set pendingApproval.
				String recordStatus = transactionRecord.getParamByName("nauStatus") != null ? transactionRecord.getParamValueByName("nauStatus")
						: (transactionRecord.getParamByName("recordStatus"))!=null ? transactionRecord.getParamValueByName("recordStatus")
								: "";
				
				transactionRecord.addStringParam("recordStatus", recordStatus);
				
				// Only records that survive the end-date check reach this point, so every group
				// list holds at least one record.
				if (!paymentOrdersMap.containsKey(transactionId)) {
					paymentOrdersMap.put(transactionId, new ArrayList<Record>());
				}
				paymentOrdersMap.get(transactionId).add(transactionRecord);
				transactions.put(transactionId, transactionRecord.getParamValueByName("versionNumber"));
			}
			Dataset newTransactionDS = new Dataset("Transactions");
			Gson gson = new Gson();
			// The session copy lists every surviving transactionId, including those later
			// collapsed into one merged record.
			String transfersInSession = gson.toJson(transactions);
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			temenosUtils.insertIntoSession("StandingOrders", transfersInSession, request);
			ArrayList<Record> mergedStandingOrders = getMergedDataset(paymentOrdersMap);
			newTransactionDS.addAllRecords(mergedStandingOrders);
			// The old dataset is dropped and replaced so that only the merged, one-per-id records
			// are returned.
			result.removeDatasetById("Transactions");
			result.addDataset(newTransactionDS);
			// The OK op status and HTTP 200 are set only when the whole loop and merge finish
			// without an exception.
			CommonUtils.setOpStatusOk(result);
			result.addHttpStatusCodeParam("200");
			logger.debug("********************* ScheduledTransactionCustomPostProcessor result : "
					+ ResultToJSON.convert(result));
		} catch (Exception e) {
			logger.error("ScheduledTransactionCustomPostProcessor >>> IRIS RESPONSE : " + response.getResponse());
			logger.error("******** Exception ScheduledTransactionCustomPostProcessor ", e);
		}

		return result;
	}

	/*
	 * It Merges the records which may contain different version numbers
	 */
	private ArrayList<Record> getMergedDataset(Map<String, ArrayList<Record>> paymentOrdersMap) {

		// Groups with several records are reduced by getMergedRecord. A single record gets
		// pendingApproval "true" when its recordStatus is INAU, RNAU or IHLD (case-insensitive),
		// else "false".
		ArrayList<Record> mergedPaymentOrders = new ArrayList<Record>();
		for (Map.Entry<String, ArrayList<Record>> entry : paymentOrdersMap.entrySet()) {
			ArrayList<Record> entryValue = entry.getValue();
			if (entryValue.size() > 1) {
				logger.debug(
						"************** ScheduledTransactionCustomPostProcessor getMergedDataset entryValue.size() :" + entryValue.size());
				Record mergedRecord = getMergedRecord(entryValue);
				logger.debug("************** ScheduledTransactionCustomPostProcessor getMergedDataset obj :" + mergedRecord);
				// The null check keeps a group that produced no merged record out of the output.
				if (mergedRecord != null)
					mergedPaymentOrders.add(mergedRecord);
			} else {
				Record record = entryValue.get(0);
				logger.debug("************** ScheduledTransactionCustomPostProcessor getMergedDataset record :" + record);
				String recordStatus = record.getParamValueByName("recordStatus");
				if(recordStatus == null) {
					record.addStringParam("pendingApproval", "false");
				} else {
					record.addStringParam("pendingApproval", (recordStatus.equalsIgnoreCase("INAU") || recordStatus.equalsIgnoreCase("RNAU") || recordStatus.equalsIgnoreCase("IHLD")) ? "true" : "false");
				}
				logger.debug("************** ScheduledTransactionCustomPostProcessor getMergedDataset add record :" + record);
				mergedPaymentOrders.add(record);
			}
		}
		logger.debug(
				"************** ScheduledTransactionCustomPostProcessor getMergedDataset final  mergedPaymentOrders :" + mergedPaymentOrders);
		return mergedPaymentOrders;

	}

	/**
	 * Picks the record with the highest parsed versionNumber, and a later record wins a tie. For
	 * example, versions 1, 3, 3, 2 select the second record with version 3. A non-numeric version
	 * throws NumberFormatException, which reaches execute's catch block.
	 */
	private Record getMergedRecord(ArrayList<Record> entryValue) {

		Record mergedRecord = null;
		// Starting at 0 lets a group whose versions are all 0 still give its last record.
		int preVersionNumber = 0;
		for (Record entry : entryValue) {
			int versionNumber = Integer.parseInt(entry.getParamValueByName("versionNumber"));
			if (preVersionNumber > versionNumber) {
				continue;
			} else if (preVersionNumber < versionNumber) {

				preVersionNumber = versionNumber;
				mergedRecord = entry;
			} else {
				mergedRecord = entry;
			}
		}
			// Applies the same INAU/RNAU/IHLD rule as the single-record branch, so merged and
			// unmerged orders are flagged alike.
			String recordStatus = mergedRecord.getParamValueByName("recordStatus");
			logger.debug("ScheduledTransactionCustomPostProcessor getMergedRecord  >>> recordStatus : "+recordStatus);
			if(recordStatus == null) {
				mergedRecord.addStringParam("pendingApproval", "false");
			} else {
				mergedRecord.addStringParam("pendingApproval", (recordStatus.equalsIgnoreCase("INAU") || recordStatus.equalsIgnoreCase("RNAU") || recordStatus.equalsIgnoreCase("IHLD")) ? "true" : "false");
			}
		
		return mergedRecord;

	}

	/**
	 * Returns the transact date's working date as a Date built through a Calendar; execute
	 * compares each order's end date against it.
	 */
	public Date getCurrentWorkingDate(TransactDate transactDate) {

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(transactDate.getCurrentWorkingDate());

		final Date currentWorkingDate = calendar.getTime();

		return currentWorkingDate;
	}
	
	/**
	 * Concatenates the non-null, non-empty values of one param across the records, in list order
	 * and with no separator. For example "X" and "Y" give "XY". When there is nothing to join, the
	 * result is blank, which callers ignore through isNotBlank.
	 */
	public String MergeArrayValueToString(List<Record> recordList, String paramName) {
		logger.debug("ScheduledTransactionCustomPostProcessor MergeArrayValueToString >>> value : "+paramName);
		List<String> valueList = new ArrayList<String>();
		for(Record record : recordList) {
			if(record.getParamValueByName(paramName)!=null && !record.getParamValueByName(paramName).isEmpty()) {
				valueList.add(record.getParamValueByName(paramName));
			}
		}
		
		return String.join("", valueList);
	}

}
