/*
 * Cancels a transfer by passing transactionId and frequencyType from the input map to
 * TransactionBackendDelegateimpl.deleteTransactionWithoutApproval and converting its JSON string
 * reply into a Result. Any exception on the way, from the input cast to the JSON conversion, is
 * logged and answered with a Result carrying ERR_12000.
 */
package com.telsalor.dbx.temenos.transactions.javaservices;

import com.telsalor.dbx.temenos.transactionservices.backenddelegate.extn.TransactionBackendDelegateimpl;
import com.kony.dbputilities.util.ErrorCodeEnum;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class OtherChannelTransferCancelOperation implements JavaService2 {

	private static final Logger LOG = Logger.getLogger(OtherChannelTransferCancelOperation.class);

	@Override
	@SuppressWarnings("unchecked")
	public Object invoke(String methodId, Object[] inputArray, DataControllerRequest request, DataControllerResponse response) {

		try {

			// Values are cast to String. A missing key passes null on to the delegate, and a
			// non-string value throws ClassCastException, which the catch below answers.
			Map<String, Object> inputParams = (HashMap<String, Object>) inputArray[1];

			String frequencyType = (String) inputParams.get("frequencyType");
			String transactionId = (String) inputParams.get("transactionId");

			String deleteResponse = TransactionBackendDelegateimpl.deleteTransactionWithoutApproval(transactionId, frequencyType, request);
			Result result = JSONToResult.convert(deleteResponse);

			LOG.debug("Result Before return Is:::::" + ResultToJSON.convert(result));
			return result;

		} catch (Exception e) {
			LOG.error("Error occured while invoking OtherChannelTransferCancelOperation: ", e);
			Result result = new Result();
			// The error code is set on a fresh Result, so no part of the delete response is
			// returned.
			return ErrorCodeEnum.ERR_12000.setErrorCode(result);
		}
	}

}
