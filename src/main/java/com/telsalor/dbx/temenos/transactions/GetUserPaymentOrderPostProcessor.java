/*
 * Filters and reshapes a payment-order list response. execute first runs T24 error handling and
 * returns early on an error result. It then parses the raw response text and keeps only orders
 * from its "body" array whose execution date falls strictly between the current working date and
 * eight days later, and whose status is not IHLD, INAU or RNAU. Each kept order has its debit,
 * credit, beneficiary and remittance arrays flattened into single fields, and its product id
 * mapped through the shared TransferUtils tables. The result is returned under "Transactions" with
 * an OK status and HTTP 200.
 */
package com.telsalor.dbx.temenos.transactions;

import com.telsalor.dbx.temenos.dto.TransactDate;
import com.telsalor.dbx.temenos.transfers.TransferUtils;
import com.telsalor.dbx.temenos.utils.T24ErrorAndOverrideHandling;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbx.BasePostProcessor;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserPaymentOrderPostProcessor extends BasePostProcessor {

	/**
	 * Key the kept orders are returned under; any key of this name already in the response is
	 * removed before the new array is put.
	 */
	private static final String TRANSACTIONS_ARRAY_KEY = "Transactions";
	
	/**
	 * Key of the order array in the raw response; if it is missing or not an array, execute
	 * returns an empty result under TRANSACTIONS_ARRAY_KEY.
	 */
	private static final String BODY = "body";

	private static Map<String, String> CHARGE_BEARER_MAP;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread that serves requests gets its own
	 * instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

	private static final Logger LOG = Logger.getLogger(GetUserPaymentOrderPostProcessor.class);

	static {
		CHARGE_BEARER_MAP = new HashMap<>();
		CHARGE_BEARER_MAP.put("SHA", "Both");
		CHARGE_BEARER_MAP.put("BEN", "Beneficiary");
		CHARGE_BEARER_MAP.put("OUR", "Self");
	}

	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		LOG.debug("************************** GetUserPaymentOrderPostProcessor execute PAYMENT_ORDER_PRODUCT_MAP :"+TransferUtils.PAYMENT_ORDER_PRODUCT_MAP);
		LOG.debug("************************** GetUserPaymentOrderPostProcessor execute PAYMENT_ORDER_SERVICE_NAME_MAP :"+TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP);
		// A ParseException in one order only drops that order; any other exception reaches the
		// outer catch, which sets an error message on the current result and returns it.
		try {
			 // Orders are read from the raw response JSON rather than from the Result, because the
			 // "body" array and its nested arrays are taken from that text.
			 String serviceResponse = response.getResponse();
			 JSONObject serviceResponseJSON = new JSONObject(serviceResponse);
			 LOG.debug("GetUserPaymentOrderPostProcessor Iris Service Response : " + response.getResponse());
			 LOG.debug("GetUserPaymentOrderPostProcessor Iris Service Result : " + ResultToJSON.convert(result));
	         LOG.debug("---------------->GetUserPaymentOrderPostProcessor result :"+ResultToJSON.convert(result));
			 T24ErrorAndOverrideHandling errorHandlingutil = T24ErrorAndOverrideHandling.getInstance();
		     result = errorHandlingutil.ProcessT24Error(result, request, response);
		     LOG.debug("---------------->GetUserPaymentOrderPostProcessor after result :"+ResultToJSON.convert(result));
		      // When error handling marks the result as an error, it is returned as it is and no
		      // filtering takes place.
		      if (errorHandlingutil.isErrorResult(result)) {
					LOG.error("GetUserPaymentOrderPostProcessor final error result " + ResultToJSON.convert(result));
					return result;
				}
			TransactDate transactDate = TransactionUtils.getTransactDate(request);
			// Upper bound of the window is the working date plus eight days; with the strict
			// after/before checks below, working date D keeps only orders dated D+1 through D+7,
			// while orders on D itself or on D+8 are dropped.
			Calendar limitCalendar=Calendar.getInstance();
			limitCalendar.setTime(transactDate.getCurrentWorkingDate());
			limitCalendar.add(Calendar.DATE, 8);
			Date paymentOrderLimitDate=limitCalendar.getTime();

			Calendar workingDateCalendar = Calendar.getInstance();
			workingDateCalendar.setTime(transactDate.getCurrentWorkingDate());
			Date transactCurrentDate=workingDateCalendar.getTime();


			
			LOG.debug("In " + GetUserPaymentOrderPostProcessor.class.getName());
			   
			LOG.debug("----------------------->GetUserPaymentOrderPostProcessor serviceResponse :"+serviceResponse);
			String currentTransactionDateStr;
			// Set only when an order has a non-blank execution date, and only read inside that
			// branch, so a value left from an earlier order is never used.
			Date currentTransactionDate = null;
			
			
			
			JSONArray resultArray = new JSONArray();
			JSONArray paymentOrdersArray;
			
			paymentOrdersArray = serviceResponseJSON.optJSONArray(BODY);
			JSONObject currentPaymentOrderJSON;
			// One list reused for every order; it is cleared before it is filled, so remittance
			// lines never leak from one order into the next.
			List<String> remittance = new ArrayList<>();
			String recordStatus = "";
			LOG.debug("----------------------->GetUserPaymentOrderPostProcessor Body :"+paymentOrdersArray);
			if (paymentOrdersArray == null) {
				return TemenosUtils.getEmptyResult(TRANSACTIONS_ARRAY_KEY);
			}
			for (Object currObject : paymentOrdersArray) {
				// Elements of the body array that are not JSON objects are skipped without error.
				if (currObject instanceof JSONObject) {
					currentPaymentOrderJSON = (JSONObject) currObject;
					currentTransactionDateStr = currentPaymentOrderJSON.optString("executionDate");
					LOG.debug("UserStandingOrderPostProcessor currentTransactionDateStr : " + currentTransactionDateStr);
					try {

						// nauStatus takes precedence over recordStatus; with neither present the
						// status is empty and passes the status checks.
						if(currentPaymentOrderJSON.has("nauStatus")){
							recordStatus = currentPaymentOrderJSON.optString("nauStatus");
						}else if(currentPaymentOrderJSON.has("recordStatus")){
							recordStatus = currentPaymentOrderJSON.optString("recordStatus");
						}else{
							recordStatus = "";
						}

						// Orders with a blank or missing executionDate never reach the filter and
						// are left out of the result.
						if (StringUtils.isNotBlank(currentTransactionDateStr)) {

							// Uses the per-thread formatter; a date that cannot be parsed throws
							// ParseException, which the catch below logs before moving on to the
							// next order.
							currentTransactionDate = DATE_FORMATTER.get().parse(currentTransactionDateStr);

							LOG.debug("UserStandingOrderPostProcessor currentTransactionDate.before(standingOrderLimitDate) : " +currentTransactionDate.before(paymentOrderLimitDate));
							
							// keep orders due within the next eight days that are not on hold or awaiting authorisation
							if (currentTransactionDate.after(transactCurrentDate) &&
							currentTransactionDate.before(paymentOrderLimitDate) && (!recordStatus.equalsIgnoreCase("IHLD")) &&
							(!recordStatus.equalsIgnoreCase("INAU")) && (!recordStatus.equalsIgnoreCase("RNAU"))){

								LOG.debug("--------------------->Initial currentPaymentOrderJSON "+currentPaymentOrderJSON);
								// Only the first debit is used for the from-account fields; the
								// whole debits array is removed whenever it is non-empty, even if
								// its first element is not an object.
								JSONArray currentDebitsArray = currentPaymentOrderJSON.optJSONArray("debits");
								if(currentDebitsArray != null && currentDebitsArray.length() > 0){
									JSONObject currentDebitJSON = currentDebitsArray.optJSONObject(0);
									if(currentDebitJSON != null){
										currentPaymentOrderJSON.put("fromAccountNumber", currentDebitJSON.optString("debitAccountId"));
										currentPaymentOrderJSON.put("fromAccountName", currentDebitJSON.optString("accountName"));
									}
									currentPaymentOrderJSON.remove("debits");
								}

								JSONArray currentCreditsArray = currentPaymentOrderJSON.optJSONArray("credits");
								if(currentCreditsArray != null && currentCreditsArray.length() > 0){
									JSONObject currentCreditJSON = currentCreditsArray.optJSONObject(0);
									if(currentCreditJSON != null){
										currentPaymentOrderJSON.put("toAccountNumber", currentCreditJSON.optString("creditAccountId"));
										currentPaymentOrderJSON.put("toAccountName", currentCreditJSON.optString("creditAccountName"));
									}
									currentPaymentOrderJSON.remove("credits");
								}

								// Beneficiary data is applied after the credit data, so it
								// overrides toAccountNumber and toAccountName; when both
								// beneficiaryAccountId and beneficiaryIBAN are present, the IBAN
								// wins because it is written last.
								JSONArray currentBeneficiariesArray = currentPaymentOrderJSON.optJSONArray("beneficiaries");
								if(currentBeneficiariesArray != null && currentBeneficiariesArray.length() > 0){
									JSONObject currentBeneficiaryJSON = currentBeneficiariesArray.optJSONObject(0);
									if(currentBeneficiaryJSON != null){
										if (currentBeneficiaryJSON.has("beneficiaryAccountId")) {
											currentPaymentOrderJSON.put("toAccountNumber",
													currentBeneficiaryJSON.optString("beneficiaryAccountId"));
										}

										if (currentBeneficiaryJSON.has("beneficiaryIBAN")) {
											currentPaymentOrderJSON.put("toAccountNumber",
													currentBeneficiaryJSON.optString("beneficiaryIBAN"));
										}

										if (currentBeneficiaryJSON.has("beneficiaryName")) {
											currentPaymentOrderJSON.put("toAccountName",
													currentBeneficiaryJSON.optString("beneficiaryName"));
										}

									}
									currentPaymentOrderJSON.remove("beneficiaries");
								}


								// executionDate is parsed again from the same string that produced
								// currentTransactionDate, so compareTo returns 0 here and
								// isScheduled is set to "true".
								if(currentPaymentOrderJSON.has("executionDate")){
									currentPaymentOrderJSON.put("scheduledDate", currentPaymentOrderJSON.optString("executionDate"));
									SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
									Date executionDate=dateFormatter.parse(currentPaymentOrderJSON.optString("executionDate"));

									if(currentTransactionDate.compareTo(executionDate) > 0){
										currentPaymentOrderJSON.put("isScheduled", "false");
									}
									else{
										currentPaymentOrderJSON.put("isScheduled", "true");
									}
								}

								// The product id only needs to be known to one of the two maps; a
								// lookup that misses in the other gives null, and JSONObject.put
								// with a null value removes that key instead of storing it.
								if(currentPaymentOrderJSON.has("paymentOrderProductId") && 
										(TransferUtils.PAYMENT_ORDER_PRODUCT_MAP.containsKey(currentPaymentOrderJSON.optString("paymentOrderProductId")) 
												|| TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP.containsKey(currentPaymentOrderJSON.optString("paymentOrderProductId")))){
									    String currentpaymentOrderProductId = currentPaymentOrderJSON.optString("paymentOrderProductId");
									    currentPaymentOrderJSON.put("transactionType", TransferUtils.PAYMENT_ORDER_PRODUCT_MAP.get(currentpaymentOrderProductId));
										currentPaymentOrderJSON.put("serviceName", TransferUtils.PAYMENT_ORDER_SERVICE_NAME_MAP.get(currentpaymentOrderProductId));
										
										if(currentpaymentOrderProductId.equalsIgnoreCase("INSTPAY")) {
											currentPaymentOrderJSON.put("paymentType", "INSTPAY"); 
										}else if(currentpaymentOrderProductId.equalsIgnoreCase(TransferUtils.PO_IDS.optString("SEPA"))) {
											currentPaymentOrderJSON.put("paymentType", "SEPA"); 
										}
								
										// The product id is rewritten from
										// PAYMENT_ORDER_PRODUCTID_MAP when it has an entry there;
										// otherwise a standing-order id is translated to its
										// payment-order equivalent.
										if(null != TransferUtils.PAYMENT_ORDER_PRODUCTID_MAP.get(currentpaymentOrderProductId)) {
											currentPaymentOrderJSON.put("paymentOrderProductId",TransferUtils.PAYMENT_ORDER_PRODUCTID_MAP.get(currentpaymentOrderProductId));
										}else if(null != TransferUtils.STANDING_ORDER_PRODUCTID_MAP.get(currentpaymentOrderProductId)) {
					                         currentPaymentOrderJSON.put("paymentOrderProductId",convertSTOProductIdsToPOProductIds(currentpaymentOrderProductId));
										}
									}else if(currentPaymentOrderJSON.has("paymentOrderProductId")) {
										currentPaymentOrderJSON.put("serviceName", "TRANSFER_FROM_OTHER_CHANNEL_CREATE");
									}

								// Every kept order is reported as a one-off transfer.
								currentPaymentOrderJSON.put("frequencyType", "Once");

								if(currentPaymentOrderJSON.has("paymentCurrencyId")){
									currentPaymentOrderJSON.put("transactionCurrency", currentPaymentOrderJSON.optString("paymentCurrencyId"));
								}
								if(currentPaymentOrderJSON.has("paymentOrderId")){
									currentPaymentOrderJSON.put("transactionId", currentPaymentOrderJSON.optString("paymentOrderId"));
								}


								// Remittance lines are joined with single spaces, for example "INV
								// 12" and "May" become "INV 12 May"; with no lines, description
								// falls back to endToEndReference, or an empty string if that is
								// absent.
								JSONArray currentRemittanceArray = currentPaymentOrderJSON.optJSONArray("remittanceInformations");
								if(currentRemittanceArray != null && currentRemittanceArray.length() > 0){

									// A non-object entry adds nothing, but the array is still
									// removed afterwards.
									remittance.clear();
									for (Object currRemittanceObject : currentRemittanceArray) {
									if (currRemittanceObject instanceof JSONObject) {
										
										JSONObject currentRemittanceJSON = (JSONObject) currRemittanceObject;
											remittance.add(currentRemittanceJSON.optString("remittanceInformation"));																			
										}
									}	
									currentPaymentOrderJSON.put("description", String.join(" ", remittance));
									currentPaymentOrderJSON.remove("remittanceInformations");

								}else{
									currentPaymentOrderJSON.put("description", currentPaymentOrderJSON.optString("endToEndReference"));
								}

								LOG.debug("--------------------->Final currentPaymentOrderJSON "+currentPaymentOrderJSON);
								
								LOG.debug("********************* GetUserPaymentOrderPostProcessor Final currentPaymentOrderJSON : " + currentPaymentOrderJSON);		
							
								resultArray.put(currentPaymentOrderJSON);
							}


						}
					} catch (ParseException e) {
						LOG.error("Parse Exception. Ignoring current scheduled transaction", e);
					}

				}
			}


			LOG.debug("--------------------->Final paymentOrdersMap "+resultArray);
			// Drops the body and header from the response so that only the filtered Transactions
			// array is converted into the Result.
			serviceResponseJSON.remove(TRANSACTIONS_ARRAY_KEY);

			serviceResponseJSON.remove(BODY);
			serviceResponseJSON.remove("header");
			serviceResponseJSON.put(TRANSACTIONS_ARRAY_KEY, resultArray); 
			LOG.debug("********************* GetUserPaymentOrderPostProcessor serviceResponseJSON : " + serviceResponseJSON);

			result = JSONToResult.convert(serviceResponseJSON.toString());
			// Success status and HTTP 200 are set on the converted result even when no order
			// passed the filter.
			CommonUtils.setOpStatusOk(result);
			result.addHttpStatusCodeParam("200");

			LOG.debug("Processed User Payment Order Response");

		} catch (Exception e) {
			LOG.error("Exception in " + GetUserPaymentOrderPostProcessor.class.getName(), e);
			CommonUtils.setErrMsg(result, e.toString());

		}
		LOG.debug("----------------------->GetUserPaymentOrderPostProcessor final result :"+ResultToJSON.convert(result));  
		return result;
	}

	
	/**
	 * Translates a standing-order product id to a payment-order id by matching it,
	 * case-insensitively, against the SWIFT, SEPA, WITHINBANK and OWNTRANSFERS entries of STO_IDS
	 * and taking the PO_IDS entry under the same key. An id that matches none of them is looked up
	 * as it is. The result comes from PAYMENT_ORDER_PRODUCTID_MAP and may be null, in which case
	 * the caller's put removes paymentOrderProductId.
	 */
	private String convertSTOProductIdsToPOProductIds(String productId) {
		if(productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("SWIFT"))) {
			productId = TransferUtils.PO_IDS.optString("SWIFT");
		}else if(productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("SEPA"))) {
			productId = TransferUtils.PO_IDS.optString("SEPA");
		}else if(productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("WITHINBANK"))) {
			productId = TransferUtils.PO_IDS.optString("WITHINBANK");
		}else if(productId.equalsIgnoreCase(TransferUtils.STO_IDS.optString("OWNTRANSFERS"))) {
			productId = TransferUtils.PO_IDS.optString("OWNTRANSFERS");
		}
		return TransferUtils.PAYMENT_ORDER_PRODUCTID_MAP.get(productId);
	}

}
