/*
 * Fetches a cheque image from the CheckImageApi integration service using a bearer token cached in
 * the session. invoke first asks getAuthToken for a token. getAuthToken reuses the session token
 * while its stored expiry lies in the future, refreshes it through refreshAuthToken once it has
 * expired, and logs in through getAuthTokenFromService when no token is stored. Login and refresh
 * both write token, token_type and expires_in into the session, where expires_in holds an absolute
 * epoch-millisecond time from getExpirationTime so later calls can compare it with the clock. If
 * the service returns a cheque record, its image is lifted to a top-level param.
 */
package com.telsalor.dbx.temenos.transactions.javaservices;

import com.kony.dbx.util.CommonUtils;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetCheqImageOperation implements JavaService2 {
	private static final Logger LOG = Logger.getLogger(GetCheqImageOperation.class);

	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest request, DataControllerResponse response) throws Exception {
		// Created up front so the catch block has an object to put the error message and error
		// opstatus on when the service call never assigned one.
		Result result = new Result();
		try {
			// getAuthToken catches its own exceptions, so a token failure never reaches the catch
			// below; the call goes ahead with whatever value came back, which may be empty or
			// null.
			String token = getAuthToken(request, inputArray);

			// Index 1 holds the operation's input parameters, which are forwarded unchanged to
			// getCheque; a value of another type throws ClassCastException, which is handled by
			// the catch below.
			Map<String, Object> inputParams = (HashMap) inputArray[1];

			Map<String, Object> headers = new HashMap<>();
			// The token travels as a request param named Authorization with a Bearer prefix, so a
			// token abc is sent as "Bearer abc".
			request.addRequestParam_("Authorization", "Bearer " + token);
			LOG.debug("getCheqImageOperation >> inputParams is::::" + inputParams);
			result = CommonUtils.callIntegrationService(request, inputParams, headers, "CheckImageApi", "getCheque", true);

			// The image is copied to the top level and the record dropped only when both the
			// cheque record and its image param exist; otherwise the service result is returned as
			// it came.
			if (result.getRecordById("cheque") != null && result.getRecordById("cheque").getParamByName("image") != null) {
				result.addParam("image", result.getRecordById("cheque").getParamValueByName("image"));
				result.removeRecordById("cheque");
			}

		} catch (Exception e) {
			// Any failure goes back to the caller as an error message with an error opstatus.
			e.printStackTrace();
			LOG.debug("getCheqImageOperation >> Error occured while getting Cheque Image");
			CommonUtils.setErrMsg(result, e.getMessage());
			CommonUtils.setOpStatusError(result);
		}
		return result;
	}

	private static String getAuthToken(DataControllerRequest request, Object[] inputArray) {
		String token = "";
		try {
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			// A blank or absent session token sends control to the login branch below instead of
			// the expiry check.
			token = (String) temenosUtils.retreiveFromSession("token", request);
			if (StringUtils.isNotBlank(token)) {
				// validate if token is expired or not
				String expTime = String.valueOf(temenosUtils.retreiveFromSession("expires_in", request));
				// if yes - refresh token using refresh API and override in session
				Date expirationDate = new Date(Long.parseLong(expTime));
				Date currentTime = new Date();
				LOG.debug("getCheqImageOperation >> expirationDate" + expirationDate + "Current Time: " + currentTime);
				// A token counts as expired only once the current time is strictly after the
				// stored expiry, so an equal time still counts as valid.
				boolean isTokenExpired = currentTime.after(expirationDate);
				LOG.debug("getCheqImageOperation >> isTokenExpired: " + isTokenExpired);
				if (isTokenExpired) {
					// use refresh api and update token and token expiration details in session
					token = refreshAuthToken(request, token);
				}
			} else {
				token = getAuthTokenFromService(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.debug("getCheqImageOperation >> Error occured while getting smart clear auth token", e);
		}

		return token;

	}

	private static String getAuthTokenFromService(DataControllerRequest request) {
		String token = "";
		Result results = new Result();

		String userName = CommonUtils.getServerEnvironmentProperty("SMARTCLEAR_LOGIN_USERNAME", request);
		// A missing property is sent as an empty string rather than null.
		userName = userName == null ? "" : userName;

		String password = CommonUtils.getServerEnvironmentProperty("SMARTCLEAR_LOGIN_PASSWORD", request);
		password = password == null ? "" : password;

		Map<String, Object> inputParams = new HashMap<>();
		inputParams.put("username", userName);
		inputParams.put("password", password);
		try {
			results = CommonUtils.callIntegrationService(request, inputParams, null, "CheckImageApi", "authtoken", true);
		} catch (Exception e) {
			LOG.error("Failed to create intrabank transaction: ", e);
			// A failed call yields null, whereas a reply without a token yields an empty string.
			return null;
		}

		LOG.debug("getCheqImageOperation >> authToken service returned token: " + (results != null && results.getParamByName("token") != null));
		if (results != null && results.getParamByName("token") != null) {
			token = results.getParamValueByName("token");
			// insert token details in session
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			temenosUtils.insertIntoSession("token", token, request);
			temenosUtils.insertIntoSession("token_type", results.getParamValueByName("token_type"), request);
			// The service's expires_in is parsed as whole seconds. A missing or non-numeric value
			// throws here, after token and token_type are already in the session, and the
			// exception reaches getAuthToken's catch.
			String expirationTime = getExpirationTime(Integer.parseInt(results.getParamValueByName("expires_in")));
			temenosUtils.insertIntoSession("expires_in", expirationTime, request);

		}
		return token;
	}

	/**
	 * Turns a lifetime in seconds into an absolute expiry in epoch milliseconds, returned as a
	 * decimal string. For example, at 5000 ms with expiresIn 3600, 3600 * 1000 = 3600000 is added,
	 * giving "3605000".
	 */
	private static String getExpirationTime(int expiresIn) {
		Date date = new Date();
		String expirationTime = date.getTime() + (expiresIn * 1000) + "";
		LOG.debug("getCheqImageOperation >> expirationTime is::::" + expirationTime);
		return expirationTime;
	}

	/**
	 * Sends the current token as the Authorization header with no request params. If the call
	 * throws or returns no token param, the old token is returned and the session is left as it
	 * was; otherwise the new token and its details replace those in the session.
	 */
	private static String refreshAuthToken(DataControllerRequest request, String token) {
		Result results = new Result();
		LOG.debug("getCheqImageOperation >> authToken was expired. Refreshing the token");
		Map<String, Object> headers = new HashMap<>();
		headers.put("Authorization", token);
		try {
			results = CommonUtils.callIntegrationService(request, null, headers, "CheckImageApi", "refreshToken", true);
		} catch (Exception e) {
			LOG.error("Failed to create intrabank transaction: ", e);
		}
		LOG.debug("getCheqImageOperation >> refresh token service returned token: " + (results != null && results.getParamByName("token") != null));
		if (results != null && results.getParamByName("token") != null) {
			token = results.getParamValueByName("token");
			// insert token details in session
			TemenosUtils temenosUtils = TemenosUtils.getInstance();
			temenosUtils.insertIntoSession("token", token, request);
			temenosUtils.insertIntoSession("token_type", results.getParamValueByName("token_type"), request);
			String expirationTime = getExpirationTime(Integer.parseInt(results.getParamValueByName("expires_in")));
			temenosUtils.insertIntoSession("expires_in", expirationTime, request);
		}
		return token;
	}
}
