/*
 * Prepares a looped account-details call. It copies the accounts and loginUserId inputs into the
 * request, fetches an auth token, and turns the JSON accounts array into chunks of space-separated
 * account ids. Each chunk becomes one loop iteration through Account_id, loop_count and
 * loop_separator. With no ids, the method sets a success status on the result and returns false.
 */
package com.telsalor.dbx.temenos.accounts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telsalor.dbx.temenos.auth.Authentication;
import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.telsalor.dbx.temenos.utils.ServerConfigurations;
import com.kony.dbputilities.util.JSONUtil;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetAccountDetailsByAccountIdListConcPreProcessor implements DataPreProcessor2,TemenosConstants {

	private static final Logger logger = Logger.getLogger(GetAccountDetailsByAccountIdListConcPreProcessor.class);

	@SuppressWarnings("rawtypes")
	@Override
	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response,Result result) throws Exception {

		logger.error("****************************************** GetAccountDetailsByAccountIdListPreProcessor start ************************");
		// A missing loginUserId is sent on as an empty customerId.
		String loginUserId  = params.get("loginUserId")!=null ? params.get("loginUserId").toString() : "";
		HashMap<String,Object> inputParams = new HashMap<String,Object>();
		String accounts = request.getParameter("accounts");
		inputParams.put("accounts", accounts );
		inputParams.put("customerId", loginUserId);
		request.addRequestParam_("accounts", accounts);
		request.addRequestParam_("customerId", loginUserId);
		Authentication authentication = Authentication.getInstance();
		String authToken = authentication.getAuthToken(request);
		// userId, the cached T24 backend customer id, is only logged here.
		String userId = CommonUtils.getBackendIdFromCache(request, "T24", "customerId", "1");

		logger.debug("input params in GetAccountDetailsByAccountIdListPreProcessor::::"+ inputParams.toString());
		logger.debug("loginUserId in GetAccountDetailsByAccountIdListPreProcessor::::"+ loginUserId);
		logger.debug("userId in GetAccountDetailsByAccountIdListPreProcessor::::"+ userId);

		
		
		
		String[] arrStr = formatAccountList(accounts);
		// newAccounts stays empty, so both the params entry and the request param carry an empty
		// string.
		String newAccounts="";
		logger.debug("****************** accountsString :" +arrStr.toString());
		logger.debug("****************** newAccounts :" +newAccounts);
		
		// Account_id holds the chunk array and loop_count its length; the request copy joins the
		// chunks with commas, so ["A B", "C"] gives "A B,C" with loop_count 2.
		if(arrStr.length > 0) {
			params.put("Account_id", arrStr);
			params.put("loop_count",arrStr.length);
			params.put("loop_separator",",");
			params.put("newAccounts",StringUtils.isNotBlank(newAccounts)? URLEncoder.encode(newAccounts, "UTF-8"):"");
			request.addRequestParam_("Account_id", String.join(",", arrStr));
			request.addRequestParam_("loop_count",String.valueOf(arrStr.length));
			request.addRequestParam_("loop_separator",",");
			request.addRequestParam_("Authorization", authToken);
			request.addRequestParam_("newAccounts",newAccounts);
			logger.error("****************************************** GetAccountDetailsByAccountIdListPreProcessor true end ************************");
			return true;
		}else {
			result.addOpstatusParam(0);
			result.addHttpStatusCodeParam(200);
			logger.error("****************************************** GetAccountDetailsByAccountIdListPreProcessor false end ************************");
			return false;
		}
	}


	// Splits the account ids into space-separated chunks of at most the configured packet size.
	private String[] formatAccountList(String accounts) {
		ArrayList<String> accArr = new ArrayList<String>();
		String packetSize = ServerConfigurations.ARRANGEMENTS_PACKET_SIZE.getValueIfExists();
		// A blank packet size falls back to 100, and a non-numeric value throws
		// NumberFormatException.
		int chunkSize = packetSize.equalsIgnoreCase("")?100: Integer.parseInt(packetSize);
		if(StringUtils.isNotBlank(accounts)) {

			// accounts must be a JSON array of objects, and each object's accountId field is read.
			JsonArray jsonarray = new JsonParser().parse(accounts).getAsJsonArray();

			StringBuilder accountsChunk = new StringBuilder();
			int accSize = jsonarray.size();
			for(int i=0;i<accSize;i++) {
				JsonElement jsonelement = jsonarray.get(i);

				// At each multiple of chunkSize after the first, the finished chunk is flushed and
				// a new one started. With chunkSize 2 and ids A, B, C, A and B fill one chunk, i=2
				// flushes "A B", then C is last and flushed as "C", giving ["A B", "C"].
				if(i%chunkSize == 0){
					if(i != 0){
						accArr.add(accountsChunk.toString().trim());

					}
						accountsChunk = new StringBuilder();

				}

				// The last id is appended and its chunk flushed at once, so a partial final chunk
				// is kept; trim drops the trailing space.
				if(i == (accSize-1)) {
					accountsChunk.append(JSONUtil.getString(jsonelement.getAsJsonObject(), "accountId"));
					accountsChunk.append(" ");
					accArr.add(accountsChunk.toString().trim());
					break;
				}
				accountsChunk.append(JSONUtil.getString(jsonelement.getAsJsonObject(), "accountId"));
				accountsChunk.append(" ");
			}
		}
		return accArr.toArray(new String[0]);

	}

}
