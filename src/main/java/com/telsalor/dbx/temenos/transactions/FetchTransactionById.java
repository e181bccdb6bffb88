/*
 * Looks up one transaction by reference id, querying both a payment-order lookup and a
 * standing-order lookup through the transaction backend delegate. Each response is parsed as JSON
 * and its first array is taken; the first payment-order record wins, otherwise the first
 * standing-order record is used, otherwise an errormsg param says no records came back. Failures
 * anywhere are caught and reported as an errormsg param rather than thrown.
 */
package com.telsalor.dbx.temenos.transactions;

import com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn.TransactionBackendDelegateimpl;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchTransactionById implements JavaService2 {
	private static final Logger LOG = Logger.getLogger(FetchTransactionById.class);

	@SuppressWarnings({ "unchecked", "null" })
	public Object invoke(String methodId,
			Object[] inputMap, DataControllerRequest request,
			DataControllerResponse response) throws Exception {

		String refId = "";
		Result result = new Result();
		try {
			HashMap<String, Object> params = (HashMap<String, Object>) inputMap[1];
			// The request parameter takes priority; the input map is read only when that parameter
			// is null or empty.
			refId = request.getParameter("referenceId");
			if (refId == null || refId.equals(""))
				refId = CommonUtils.getParamValue(params, "referenceId");
			LOG.debug("-------------->FetchTransactionById referenceId :"+refId);
			TransactionBackendDelegateimpl transactionDelegateImpl = new TransactionBackendDelegateimpl();

			String paymentOrderResponse = transactionDelegateImpl.callfetchTransactionById(refId, request);
			JSONObject paymentOrderJSON = new JSONObject(paymentOrderResponse);
			JSONArray jsonArray = TemenosUtils.getFirstOccuringArray(paymentOrderJSON);
			
			// Both lookups always run, even when the payment-order lookup already holds a record,
			// so an error in this second call still lands in the catch.
			String standingOrderResponse = transactionDelegateImpl.callfetchRecurringTransactionById(refId, request);
			JSONObject standingOrderJSON = new JSONObject(standingOrderResponse);
			JSONArray sJsonArray = TemenosUtils.getFirstOccuringArray(standingOrderJSON);
			
			if (null != jsonArray && jsonArray.length() > 0 && jsonArray.get(0) != null) {
				result = JSONToResult.convert(jsonArray.get(0).toString());
			}
			else if (null != sJsonArray && sJsonArray.length() > 0 && sJsonArray.get(0) != null) {
					result=JSONToResult.convert(sJsonArray.get(0).toString());
			}
				else
				result.addParam(new Param("errormsg", "No records returned"));


		} catch (Exception e) {
			LOG.error("Caught exception in FetchTransactionById: ", e);
			// The result is usually still the empty one here, since the JSON conversion is the
			// last step that can replace it.
			result.addParam(new Param("errormsg", e.getMessage()));
		}
		
		LOG.debug("--------------> FetchTransactionById Result :"+ResultToJSON.convert(result));
		return result;
	}

}
