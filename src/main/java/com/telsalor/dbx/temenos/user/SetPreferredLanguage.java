/*
 * Stores the caller's preferred language for the session and answers with a success status. The
 * `preferredLanguage` input is read and defaults to "en_US" when absent. The value is written to
 * the HTTP session and also passed to `TemenosUtils.insertIntoSession`. Any exception is logged
 * and rethrown.
 */
package com.telsalor.dbx.temenos.user;

import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbputilities.util.HelperMethods;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.session.Session;

import java.util.Map;

import org.apache.log4j.Logger;

public class SetPreferredLanguage implements JavaService2  {


	private static final Logger logger = Logger.getLogger(SetPreferredLanguage.class);


	@Override
	public Object invoke(String methodId, Object[] inputArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {
		try
		{
	        logger.debug("********************************************* SetPreferredLanguage **********************************");
	        logger.error("********************************************* SetPreferredLanguage **********************************");

	        Result newResult = new Result();  
	      	// Builds a name-to-value map from the service input array.
	      	Map<String, String> inputParams = HelperMethods.getInputParamMap(inputArray);
	      	String language = "en_US";

	      	logger.debug("********************************************* SetPreferredLanguage preferredLanguage :"+inputParams.get("preferredLanguage"));
	      	logger.error("********************************************* SetPreferredLanguage preferredLanguage :"+inputParams.get("preferredLanguage"));	        
	      	// Only a missing (null) value keeps the default; an empty string is stored as given.
	      	if(inputParams.get("preferredLanguage") != null)
	      	{	        
	      		language = inputParams.get("preferredLanguage");
	      	}
	        logger.debug("********************************************* SetPreferredLanguage language :"+language);
	        logger.error("********************************************* SetPreferredLanguage language :"+language);	        
        	
	        Session session = request.getSession();
	        // The same value is stored in two places, the HTTP session attribute and through
	        // `TemenosUtils`, so readers of either see the same language.
	        session.setAttribute("preferredLanguage", language);

	        TemenosUtils temenosUtils = TemenosUtils.getInstance();
	        temenosUtils.insertIntoSession("preferredLanguage", language,request);

	        logger.debug("********************************************* SetPreferredLanguage from session :"+session.getAttribute("preferredLanguage"));
	        logger.error("********************************************* SetPreferredLanguage from session :"+session.getAttribute("preferredLanguage"));	        
	        
	        // Reports success with opstatus 0 and HTTP 200; no other fields are returned.
	        newResult.addOpstatusParam(0);
	        newResult.addHttpStatusCodeParam(200);
	        return newResult;
	    }
	    catch (Exception e) {
	        logger.error("Exception in SetPreferredLanguage :", e);
	        // Rethrown after logging so the failure reaches the middleware instead of being
	        // returned as a success.
	        throw e;
	    }
		
	}

}
