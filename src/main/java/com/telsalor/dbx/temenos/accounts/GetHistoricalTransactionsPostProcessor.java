/*
 * Saves a successful historical transactions response into the session under
 * HistoricalTransactions as JSON text, and logs an error otherwise. The result is returned
 * unchanged in both cases.
 */
package com.telsalor.dbx.temenos.accounts;

import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbx.BasePostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import org.apache.log4j.Logger;

public class GetHistoricalTransactionsPostProcessor extends BasePostProcessor implements AccountsConstants {

	Logger logger = Logger.getLogger(GetHistoricalTransactionsPostProcessor.class);

	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response) throws Exception {
		logger.debug("********************** GetHistoricalTransactionsPostProcessor result :" + ResultToJSON.convert(result));
		logger.debug("********************** GetHistoricalTransactionsPostProcessor response :" + response.getResponse());

		// Success requires opstatus to be the string "0" and a results dataset to be present. The
		// && order means opstatus is only read on a non-null result.
		if(result != null && result.getParamValueByName("opstatus").equals("0") && result.getDatasetById("results") != null){
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			// The whole Result, including opstatus and every dataset, is stored as one JSON
			// string.
			String historicalTransactions = ResultToJSON.convert(result);
			temenosUtils.insertIntoSession("HistoricalTransactions", historicalTransactions, request);
		}else {
			logger.error("********** GetHistoricalTransactionsPostProcessor Historical Trasnactions Failed *****"+response.getResponse());
		}

		logger.debug("********************** GetHistoricalTransactionsPostProcessor final result :" + ResultToJSON.convert(result));
		return result;
	}

}
