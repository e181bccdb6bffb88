/*
 * Prepares a request for one payment order's details: after the base pre-processing it sends the
 * user's cached account ids as a URL-encoded, space-separated accountId, drops USER_ID, and
 * rejects the call with "Payment reference missing" when transactionId is absent or blank.
 * Returning false stops the call with the error status set on the result, and any exception is
 * logged and handled the same way.
 */
package com.telsalor.dbx.temenos.transactions;

import com.telsalor.dbx.temenos.TemenosBasePreProcessor;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbx.objects.Account;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserPaymentOrderDetailsPreProcessor extends TemenosBasePreProcessor {

	private static final Logger LOG = Logger.getLogger(UserPaymentOrderDetailsPreProcessor.class);

	@Override
	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
	try {
			LOG.debug("************************************** UserPaymentOrderDetailsPreProcessor params :" +params );
			LOG.debug("In " + UserPaymentOrderDetailsPreProcessor.class.getName());
			super.execute(params, request, response, result);
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			// Iterating through getAccountsMapFromCache of Temenos Utils
			HashMap<String, Account> accounts = temenosUtils.getAccountsMapFromCache(request);
			// Ids are joined in HashMap iteration order; for example accounts A1 and B2 give "A1
			// B2", which URLEncoder turns into "A1+B2". An empty cache yields an empty accountId.
			Iterator<Map.Entry<String, Account>> hmIterator = accounts.entrySet().iterator();
			String spaceSeparatedAccounts = "";
			while (hmIterator.hasNext()) {
				Map.Entry mapElement = hmIterator.next();
				spaceSeparatedAccounts += " " + mapElement.getKey().toString();
			}
			spaceSeparatedAccounts = spaceSeparatedAccounts.trim();
			params.put("accountId", URLEncoder.encode(spaceSeparatedAccounts, "UTF-8"));
			params.remove("USER_ID");
			LOG.debug("************************************** UserPaymentOrderDetailsPreProcessor transactionId :" +params.get("transactionId") );			
	        // The check runs after params are rewritten, so a rejected request has already had
	        // accountId set and USER_ID removed.
	        if (params.get("transactionId") == null || params.get("transactionId").toString().trim().equals("")) {
	            CommonUtils.setErrMsg(result, "Payment reference missing");
	            CommonUtils.setOpStatusError(result);
	            return false;
	        }
		} catch (Exception e) {
			LOG.error("Exception in " + UserPaymentOrderDetailsPreProcessor.class.getName(), e);
			CommonUtils.setErrMsg(result, e.getMessage());
			CommonUtils.setOpStatusError(result);
			return false;
		}
		return true;
	}
}
