/*
 * Reshapes a payment-order listing returned by the core banking service into the Transactions
 * dataset a client reads. execute first lets T24ErrorAndOverrideHandling turn error replies into
 * an error result, which it returns untouched. Otherwise it loads a status-description table from
 * the bundle configuration, rewrites each record in place (target account and name, description,
 * schedule flag, product-derived type and service, paidBy, status text, record status), and groups
 * records by transactionId. removeDuplicateAndGetPaymentOrdersList then keeps one record per id,
 * using getMergedRecord for groups of several, and sets pendingApproval on each kept record before
 * the list is added to the result.
 */
package com.telsalor.dbx.temenos.transactions;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state; its fields are constants and a lookup table filled once in the
 * static block.
 */
public class UserPaymentOrderCustomPostProcessor extends BasePostProcessor {
	private static final String TRANSACTIONS_ARRAY_KEY = "Transactions";
	private static final String CONFIGURATIONS = "configurations";
	/**
	 * Maps the charge-bearer code on a record to the paidBy label; a code not listed here looks up
	 * to null.
	 */
	private static Map<String, String> CHARGE_BEARER_MAP = new HashMap<String, String>();

	static {
		CHARGE_BEARER_MAP.put("SHA", "Both");
		CHARGE_BEARER_MAP.put("BEN", "Beneficiary");
		CHARGE_BEARER_MAP.put("OUR", "Self");
	}

	private static final Logger LOG = Logger.getLogger(UserPaymentOrderCustomPostProcessor.class);



	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response) throws Exception {
		LOG.debug("************************** UserPaymentOrderCustomPostProcessor execute PAYMENT_ORDER_PRODUCT_MAP :" + TransferUtils.PAYMENT_ORDER_PRODUCT_MAP);
		LOG.debug("************************** UserPaymentOrderCustomPostProcessor execute PAYMENT_ORDER_SERVICE_NAME_MAP :" + TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP);
		try {
			LOG.debug("UserPaymentOrderCustomPostProcessor Iris Service Response : " + response.getResponse());
			LOG.debug("UserPaymentOrderCustomPostProcessor Iris Service Result : " + ResultToJSON.convert(result));
			// Error handling runs before any reshaping, so a failed call reaches the client as the
			// handler built it, with no Transactions rewriting.
			T24ErrorAndOverrideHandling errorHandlingutil = T24ErrorAndOverrideHandling.getInstance();
			result = errorHandlingutil.ProcessT24Error(result, request, response);
			LOG.debug("---------------->UserPaymentOrderCustomPostProcessor after result :" + ResultToJSON.convert(result));
			if (errorHandlingutil.isErrorResult(result) == true) {
				LOG.error("UserPaymentOrderCustomPostProcessor final error result " + ResultToJSON.convert(result));
				return result;
			}
			
			LOG.debug("In " + UserPaymentOrderCustomPostProcessor.class.getName());
			
			// The PAYMENT_STATUS entry is read from the first element of its configurations array;
			// its config_value must be a JSON object holding paymentStatus, currentStatus and
			// default entries, used per record below.
			JSONObject bundleConfig = TemenosUtils.getBundleConfigurations("DBP_CONFIG_BUNDLE", "PAYMENT_STATUS", request);
			String paymentStatusOptions = "";
			if (bundleConfig != null) {
				JSONArray configurations = bundleConfig.optJSONArray(CONFIGURATIONS);
				if (configurations != null && configurations.length() > 0) {
					JSONObject paymentStatus = configurations.optJSONObject(0);
					if (paymentStatus.has("config_value")) {
						paymentStatusOptions = paymentStatus.getString("config_value");
					}
				}
			}
			// A blank value is only logged; parsing it on the next line then throws, which lands
			// in the catch below and turns the whole response into an error.
			if (StringUtils.isBlank(paymentStatusOptions)) {
				LOG.error("Unable to get payment status configurations");
			}
			JSONObject paymentStatusMap = new JSONObject(paymentStatusOptions);
			JSONObject paymentStatus;
			JSONObject currentStatus;

			Dataset transactionDS = result.getDatasetById(TRANSACTIONS_ARRAY_KEY);
			List<Record> transactionRecords = transactionDS.getAllRecords();
			String recordStatus;
			LOG.debug("----------------------->UserPaymentOrderCustomPostProcessor Body :" + transactionRecords);

			Map<String, ArrayList<Record>> paymentOrdersMap = new HashMap<String, ArrayList<Record>>();
			// A dataset without records short-circuits to an empty Transactions result, skipping
			// the status and merge steps.
			if (transactionRecords == null) {
				return TemenosUtils.getEmptyResult(TRANSACTIONS_ARRAY_KEY);
			}
			for (Record transactionRecord : transactionRecords) {

				LOG.debug("--------------------->Initial transactionRecord " + transactionRecord);
				
				String toAccountNumber = "";
				// Target account falls back from beneficiaryIBAN to beneficiaryAccountId to
				// creditAccountId, and empty strings count as absent, so a record with only a
				// creditAccountId still gets a toAccountNumber and one with none gets an empty
				// string.
				if (transactionRecord.getParamValueByName("beneficiaryIBAN") != null && !transactionRecord.getParamValueByName("beneficiaryIBAN").equals("")) {
					toAccountNumber = transactionRecord.getParamValueByName("beneficiaryIBAN");
				} else if (transactionRecord.getParamValueByName("beneficiaryAccountId") != null && !transactionRecord.getParamValueByName("beneficiaryAccountId").equals("")) {
					toAccountNumber = transactionRecord.getParamValueByName("beneficiaryAccountId");
				} else if (transactionRecord.getParamValueByName("creditAccountId") != null && !transactionRecord.getParamValueByName("creditAccountId").equals("")) {
					toAccountNumber = transactionRecord.getParamValueByName("creditAccountId");
				} else {
					toAccountNumber = "";
				}
				transactionRecord.addStringParam("toAccountNumber", toAccountNumber);

				String toAccountName = "";
				// Same fallback for the display name: beneficiaryName, then creditAccountName,
				// then empty.
				if (transactionRecord.getParamValueByName("beneficiaryName") != null && !transactionRecord.getParamValueByName("beneficiaryName").equals("")) {
					toAccountName = transactionRecord.getParamValueByName("beneficiaryName");
				} else if (transactionRecord.getParamValueByName("creditAccountName") != null && !transactionRecord.getParamValueByName("creditAccountName").equals("")) {
					toAccountName = transactionRecord.getParamValueByName("creditAccountName");
				} else {
					toAccountName = "";
				}
				transactionRecord.addStringParam("toAccountName", toAccountName);
																					
				/* Description of transaction */
				if (transactionRecord.getDatasetById("remittanceInformations") != null
						&& transactionRecord.getDatasetById("remittanceInformations").getAllRecords().size() > 0) {
					// Remittance lines are joined with single spaces into description, so lines
					// "Rent" and "March" give "Rent March"; the source dataset is then dropped so
					// the client sees only the flattened text.
					List<Record> currentRemittanceArrayList = (transactionRecord.getDatasetById("remittanceInformations")).getAllRecords();
					if (currentRemittanceArrayList != null && currentRemittanceArrayList.size() > 0) {
						List<String> remittance = new ArrayList<>();
						for (Record currRemittanceObject : currentRemittanceArrayList) {
							LOG.debug(">>> toString()" + currRemittanceObject.getParamValueByName(
									"remittanceInformation").toString());
							LOG.debug(">>> " + currRemittanceObject.getParamValueByName("remittanceInformation"));
							remittance.add(currRemittanceObject.getParamValueByName("remittanceInformation").toString());
						}
						transactionRecord.addStringParam("description", String.join(" ", remittance));

						transactionRecord.removeDatasetById("remittanceInformations");
					}
				}

				/* SetFrequencyType*/
				transactionRecord.addStringParam("frequencyType", "Once");
				// The frequencyType just set marks every record as a one-off transfer. isScheduled
				// compares the current instant with the scheduledDate parsed at midnight, so a
				// date of today already counts as past and gives false; only a later date gives
				// true. An unparseable date throws and ends processing in the catch.
				if (transactionRecord.getParamValueByName("scheduledDate") != null) {
					SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
					Date executionDate = dateFormatter.parse(transactionRecord.getParamValueByName("scheduledDate"));
					Date today = new Date();
					if (today.compareTo(executionDate) > 0 ) {
						transactionRecord.addStringParam("isScheduled", "false");
					} else {
						transactionRecord.addStringParam("isScheduled", "true");
					}
				}

				// Product ids known to neither TransferUtils map only get the other-channel
				// serviceName. Known ids get transactionType and serviceName from the maps, a
				// paymentType for instant and SEPA products, and a client-facing
				// paymentOrderProductId, with standing-order ids first converted to their
				// payment-order equivalents.
				if (transactionRecord.getParamValueByName("paymentOrderProductId") != null) {
					String currentpaymentOrderProductId = transactionRecord.getParamValueByName(
							"paymentOrderProductId");
					if (!TransferUtils.PAYMENT_ORDER_PRODUCT_MAP.containsKey(currentpaymentOrderProductId) &&
							!TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP.containsKey(currentpaymentOrderProductId)) {
						transactionRecord.addStringParam("serviceName",
								"TRANSFER_FROM_OTHER_CHANNEL_CREATE");
					} else {
						transactionRecord.addStringParam("transactionType",
								TransferUtils.PAYMENT_ORDER_PRODUCT_MAP.get(currentpaymentOrderProductId));
						transactionRecord.addStringParam("serviceName",
								TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP.get(currentpaymentOrderProductId));
						// INSTPAY is matched as a literal id while SEPA is matched against the
						// configured payment-order id, both ignoring case.
						if (currentpaymentOrderProductId.equalsIgnoreCase("INSTPAY")) {
							transactionRecord.addStringParam("paymentType", "INSTPAY");
						} else if (currentpaymentOrderProductId.equalsIgnoreCase(
								TransferUtils.PO_IDS.optString("SEPA"))) {
							transactionRecord.addStringParam("paymentType", "SEPA");
						} 
						// The payment-order mapping is tried before the standing-order one, so an
						// id present in both maps gets the payment-order value.
						if (TransferUtils.PAYMENT_ORDER_PRODUCTID_MAP.get(currentpaymentOrderProductId) != null) {
							transactionRecord.addStringParam("paymentOrderProductId",
									TransferUtils.PAYMENT_ORDER_PRODUCTID_MAP.get(currentpaymentOrderProductId));
						} else if (TransferUtils.STANDING_ORDER_PRODUCTID_MAP.get(
								currentpaymentOrderProductId) != null) {
							transactionRecord.addStringParam("paymentOrderProductId",
									convertSTOProductIdsToPOProductIds(currentpaymentOrderProductId));
						}
					}
				}
            
				/* Add paidBy */
				if (transactionRecord.getParamValueByName("chargeBearer") != null) {
					transactionRecord.addStringParam("paidBy", CHARGE_BEARER_MAP.get(
							transactionRecord.getParamValueByName("chargeBearer")));
				}
				// Initialize missing fields with empty values
				if (transactionRecord.getParamValueByName("chargeAccountCurrencyId2") == null) {
					transactionRecord.addStringParam("chargeAccountCurrencyId2", "");
				}
				if (transactionRecord.getParamValueByName("indicativeRate") == null) {
					transactionRecord.addStringParam("indicativeRate", "");
				}
				if (transactionRecord.getParamValueByName("paymentPriority") == null) {
					transactionRecord.addStringParam("paymentPriority", "");
				}
				// status description
				paymentStatus = new JSONObject(paymentStatusMap.get("paymentStatus").toString());
				currentStatus = new JSONObject(paymentStatusMap.get("currentStatus").toString());

				// A known paymentStatus code wins, then a known currentStatus code, otherwise the
				// default text; for example, a record with an unlisted paymentStatus but a listed
				// currentStatus takes the currentStatus description.
				if (transactionRecord.getParamValueByName("paymentStatus") != null && paymentStatus != null &&
						paymentStatus.has(transactionRecord.getParamValueByName("paymentStatus"))) {
					transactionRecord.addStringParam("statusDescription", paymentStatus.get(
							transactionRecord.getParamValueByName("paymentStatus")).toString());
				} else if (transactionRecord.getParamValueByName("currentStatus") != null && currentStatus != null &&
						currentStatus.has(transactionRecord.getParamValueByName("currentStatus"))) {
					transactionRecord.addStringParam("statusDescription", currentStatus.get(
							transactionRecord.getParamValueByName("currentStatus")).toString());
				} else {
					transactionRecord.addStringParam("statusDescription", paymentStatusMap.get("default").toString());
				}
				// record status, preferring the unauthorised status
				recordStatus = "";
				if (transactionRecord.getParamValueByName("nauStatus") != null) {
					recordStatus = transactionRecord.getParamValueByName("nauStatus");
				} else if (transactionRecord.getParamValueByName("recordStatus") != null) {
					recordStatus = transactionRecord.getParamValueByName("recordStatus");
				}

				// recordStatus is always written, as an empty string when neither source field
				// exists, and the pendingApproval step reads it back.
				transactionRecord.addStringParam("recordStatus", recordStatus);

				LOG.debug("********************* UserPaymentOrderCustomPostProcessor Final currentPaymentOrderJSON : " + new JSONObject(
						transactionRecord));
				// Grouping by transactionId lets several versions of one order collapse to one; a
				// missing id is a null key, which HashMap accepts, so all such records share one
				// group.
				String transactionId = transactionRecord.getParamValueByName("transactionId");
				if (paymentOrdersMap.containsKey(transactionId) == false) {
					paymentOrdersMap.put(transactionId, new ArrayList<Record>());
				}
				paymentOrdersMap.get(transactionId).add(transactionRecord);
			}
			LOG.debug("--------------------->Final paymentOrdersMap " + paymentOrdersMap);
			// Output order follows HashMap iteration over the ids, not the order the service
			// returned.
			ArrayList<Record> mergedPaymentOrders = removeDuplicateAndGetPaymentOrdersList(paymentOrdersMap);

			Dataset newTransactionDS = new Dataset(TRANSACTIONS_ARRAY_KEY);
			newTransactionDS.addAllRecords(mergedPaymentOrders);
			result.addDataset(newTransactionDS);

			// Success status and HTTP 200 are set only after every record has been processed, so
			// an exception earlier leaves them unset.
			CommonUtils.setOpStatusOk(result);
			result.addHttpStatusCodeParam("200");

			LOG.debug("Processed User Payment Order Response");

		} catch (Exception e) {
			// The exception text becomes the error message and the result is still returned below
			// rather than rethrown.
			LOG.error("Exception in " + UserPaymentOrderCustomPostProcessor.class.getName(), e);
			CommonUtils.setErrMsg(result, e.toString());
		}
        LOG.debug("----------------------->UserPaymentOrderCustomPostProcessor final result :" + ResultToJSON.convert(result));
		return result;
	}

	/**
	 * Translates a standing-order product id to the matching payment-order id for SWIFT, SEPA,
	 * within-bank and own transfers, ignoring case, then returns that id's client-facing value
	 * from PAYMENT_ORDER_PRODUCTID_MAP. An id matching none of the four is looked up as given,
	 * giving null when the map has no entry.
	 */
	private String convertSTOProductIdsToPOProductIds(String productId) {
		if (productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("SWIFT"))) {
			productId = TransferUtils.PO_IDS.optString("SWIFT");
		} else if (productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("SEPA"))) {
			productId = TransferUtils.PO_IDS.optString("SEPA");
		} else if (productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("WITHINBANK"))) {
			productId = TransferUtils.PO_IDS.optString("WITHINBANK");
		} else if (productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("OWNTRANSFERS"))) {
			productId = TransferUtils.PO_IDS.optString("OWNTRANSFERS");
		}

		return TransferUtils.PAYMENT_ORDER_PRODUCTID_MAP.get(productId);
	}

	/**
	 * Reduces each transactionId group to one record, sending groups of several through
	 * getMergedRecord. pendingApproval is true only for record status IHLD, INAU or RNAU, ignoring
	 * case, and false for any other value or none.
	 */
	private ArrayList<Record> removeDuplicateAndGetPaymentOrdersList(
			Map<String, ArrayList<Record>> paymentOrdersMap) {

		ArrayList<Record> mergedPaymentOrders = new ArrayList<Record>();
		for (Map.Entry<String, ArrayList<Record>> entry : paymentOrdersMap.entrySet()) {
			ArrayList<Record> entryValue = entry.getValue();

			// execute creates a group only when adding a record to it, so every group has at least
			// one element for get(0).
			if (entryValue.size() > 1) {
				mergedPaymentOrders.add(getMergedRecord(entryValue));
			} else {
				Record record = entryValue.get(0);
				String recordStatus = record.getParamValueByName("recordStatus");
				if(recordStatus==null) {
					record.addStringParam("pendingApproval", "false");
				}
				else {
					boolean isPending = recordStatus.equalsIgnoreCase("IHLD") || recordStatus.equalsIgnoreCase("INAU") || recordStatus.equalsIgnoreCase("RNAU");
					record.addStringParam("pendingApproval", isPending == true ? "true" : "false");
				}
				
				mergedPaymentOrders.add(record);
			}
		}
		return mergedPaymentOrders;
	}

	/**
	 * Picks the record with the highest versionNumber; on ties, the later record wins. For
	 * example, versions 1, 3, 3 select the second 3. A missing or non-numeric version throws
	 * NumberFormatException. A group whose versions are all 0 gives its last record.
	 */
	private Record getMergedRecord(ArrayList<Record> entryValue) {
		Record mergedRecord = null;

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
		// The chosen record gets the same pending rule as single records, so superseded versions
		// in the group never receive the flag.
		String recordStatus = mergedRecord.getParamValueByName("recordStatus");
		if(recordStatus==null) {
			mergedRecord.addStringParam("pendingApproval", "false");
		}
		else {
			boolean isPending = recordStatus.equalsIgnoreCase("IHLD") || recordStatus.equalsIgnoreCase("INAU") || recordStatus.equalsIgnoreCase("RNAU");
			mergedRecord.addStringParam("pendingApproval", isPending == true ? "true" : "false");
		}
		
		return mergedRecord;
	}

}
