/*
 * Enriches the user returned by a DBX get-user call with data from the Temenos T24 customer record
 * and the DBX customer record. `execute` first reads the primary flags on the existing phone and
 * email datasets. Next it calls `getUserDetails` on `T24JSON`, taking a preferred mobile number if
 * no primary phone is set and copying all T24 emails if no primary email is set. It then resolves
 * the first address's country code and merges the DBX customer's params, records, datasets and
 * contact numbers into the same user record. Last, it reattaches the phone and email datasets.
 */
package com.telsalor.dbx.temenos.user;

import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.kony.dbx.BasePostProcessor;
import com.kony.dbx.util.CommonUtils;
import com.kony.dbx.util.Constants;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserPostProcessorCustom extends BasePostProcessor implements TemenosConstants, UserConstants, Constants{
	
	private static final Logger logger = Logger.getLogger(GetUserPostProcessorCustom.class);

	/**
	 * Edits the first `user` record of `result` in place and returns the same `result` object, so
	 * the caller sees every change made before any exception.
	 */
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response) throws Exception {
		try
		{
			// Fetched first because the merge step below depends on it; an empty `Result` here
			// only skips that merge.
			Result userGet = getDbxUser(request);
		    HashMap<String, Object> inputParams = new HashMap<String, Object>();
           // Only a record taken from `result` carries the changes back to the caller; when the
           // `user` dataset is missing, this fresh `Record` is attached nowhere and all the
           // enrichment below is discarded.
           Record userRecord = (result.getDatasetById("user") != null) ? result.getDatasetById("user").getRecord(0) : new Record();
	       
            Dataset phoneDs = userRecord.getDatasetById("ContactNumbers");
            // An empty dataset with the expected id is created so later `addRecord` calls and the
            // final `addDataset` always have a target.
            if (phoneDs == null) {
                phoneDs = new Dataset();
                phoneDs.setId("ContactNumbers");
            }

            
            Dataset EmailIds = userRecord.getDatasetById("EmailIds");
            if (EmailIds == null) {
            	EmailIds = new Dataset();
            	EmailIds.setId("EmailIds");
            }
            
            // True if any existing contact number has `isPrimary` equal to "true", ignoring case;
            // T24 phone data is then not used to build a primary phone.
            boolean isPhoneSet = false;
            if (phoneDs != null) {
                for (Record rec : phoneDs.getAllRecords()) {
                    if ("true".equalsIgnoreCase(CommonUtils.getParamValue(rec, "isPrimary"))) {
                    	isPhoneSet = true;
                        break;
                    }
                }
            }
            
            String phone = "";
            String phoneprefix = "";
            String phoneNo = "";
            Record phoneRecord = new Record();
            // Set when a DBX contact number equals the T24 number, which stops the T24 phone
            // record from being added a second time at the end.
            boolean isphoneRecordSet = false;
            
            
            HashMap<String, Object> inputmap = new HashMap<String, Object>();
            
            String customerId = userRecord.getParamValueByName("customerId");	
            inputmap.put("customerId", customerId);
		    // The T24 response is turned into JSON text so its nested `mobilePhoneNumbers` and
		    // `emails` arrays can be read with `org.json`.
		    Result getCustomerDetails = CommonUtils.callIntegrationService(request, inputmap, null, "T24JSON", "getUserDetails", false);
		    
		    String jsonConvertedString = ResultToJSON.convert(getCustomerDetails);
		    logger.debug("**************** GetUserPostProcessorCustom getCustomerDetails result :"+jsonConvertedString) ;

		    JSONObject jsonObj = new JSONObject(jsonConvertedString);
					
		    if(isPhoneSet == false)
		    {				
                if (jsonObj != null) {
                	JSONArray jsPhoneNumbers = new JSONArray();
                	if(jsonObj.has("mobilePhoneNumbers")==true)
                	{
                		jsPhoneNumbers = (JSONArray) jsonObj.get("mobilePhoneNumbers");
                	}
                	
                    // The first entry that has a `mobilePhonePreferred` key wins, whatever that
                    // key's value is; for example, prefix "+44" and number "7700900" give phone
                    // "+44-7700900".
                    for (int j = 0; j < jsPhoneNumbers.length(); j++) {
                        JSONObject recPhn = jsPhoneNumbers.getJSONObject(j);
                        if(recPhn.has("mobilePhonePreferred")==true) {
                        	// A non-string prefix or number makes the cast throw
                        	// `ClassCastException`, which the outer catch logs, and the remaining
                        	// steps are skipped.
                        	phone = (String) recPhn.get("mobilePhonePrefix") + "-" + (String) recPhn.get("mobilePhoneNumber");
                        	phoneNo = (String) recPhn.get("mobilePhoneNumber");
                        	phoneprefix  =  (String) recPhn.get("mobilePhonePrefix");
                        	break;
                        }
                    }               

                   if(phone != null)
                   {
                		// An entry that was found always yields a "-" from the join above; when no
                		// entry matched, `phone` stays "" and only an empty `Value` is stored.
                		if(phone.contains("-"))
                		{
                        	phoneRecord.addParam("phoneCountryCode",phoneprefix);
                        	phoneRecord.addParam("Value",phoneNo);
                		}
                		else
                		{
                        	phoneRecord.addParam("Value",phone);                			
                		}
                            phoneRecord.addParam("isPrimary","true");
        		        	phoneRecord.addParam("Extension","Mobile");
        		        	phoneRecord.addParam("Type_id","COMM_TYPE_PHONE");
        		        	phoneRecord.addParam("id","1");
        		        	// Set even when no preferred entry was found; the blank check on
        		        	// `phone` near the end keeps an empty record out of the dataset.
        		        	isPhoneSet = true;
                	}	
                }
		    }

		    boolean isEmailSet = false;
            if (EmailIds != null) {
                for (Record rec : EmailIds.getAllRecords()) {
                    if ("true".equalsIgnoreCase(CommonUtils.getParamValue(rec, "isPrimary"))) {
                    	isEmailSet = true;
                        break;
                    }
                }
            }
            
            String email = "";
            Record emailRecord = new Record();
        
            // Runs only without an existing primary email. Every T24 email is appended, and only
            // those with an `emailPreferred` key are marked primary; with two emails where only
            // the second has the key, the first gets "false" and the second "true".
            if(isEmailSet == false)
            {
                if (jsonObj != null) {
                	JSONArray jsEmails = new JSONArray();
                	if(jsonObj.has("emails")==true)
                	{
                		jsEmails = (JSONArray) jsonObj.get("emails");
                	}
                	
                    for (int i = 0; i < jsEmails.length(); i++) {
                        JSONObject rec = jsEmails.getJSONObject(i);
                        Record emailRecNew = new Record();

                        if(rec.has("emailPreferred")==true) {
                        	email = (String) rec.get("email");
                        	emailRecNew.addParam("isPrimary","true");
                        }
                        else
                        {
                        	emailRecNew.addParam("isPrimary", "false");
                        }
                    	emailRecNew.addParam("Value",(String) rec.get("email"));
                       	emailRecNew.addParam("Type_id","COMM_TYPE_EMAIL");
                       	EmailIds.addRecord(emailRecNew);		                    
                    }
                    
                	emailRecord.addParam("Value",email);
                	emailRecord.addParam("isPrimary","true");
                	emailRecord.addParam("Type_id","COMM_TYPE_EMAIL");
                
                	phoneRecord.addParam("id","1");
		        	isEmailSet = true;                	                
                }
            }		    
		    
            Dataset addressDS = userRecord.getDatasetById("Addresses");
            // Only the first address is enriched: it gets the home type, a country code, the
            // primary flag and id "1".
            if (addressDS != null && addressDS.getAllRecords() != null && !addressDS.getAllRecords().isEmpty()) {
                addressDS.getRecord(0).addStringParam("addressType", "ADR_TYPE_HOME");

                String country = CommonUtils.getParamValue(addressDS.getRecord(0), "country");
                // quotes are doubled so the value stays inside the filter literal
                inputParams.put("$filter", "Name eq '" + (country == null ? null : country.replace("'", "''")) + "'");
                // Looks up the country row whose `Name` equals the address country; if no row
                // comes back, the raw country value is used as `CountryCode`.
                Result countryGet = CommonUtils.callIntegrationService(request, inputParams, null, "dbpRbLocalServicesdb", "dbxdb_country_get",
                        false);
                if (countryGet.getDatasetById("country") != null
                        && !countryGet.getDatasetById("country").getAllRecords().isEmpty()) {
                    String countryCode = countryGet.getDatasetById("country").getRecord(0).getParamValueByName("Code");
                    addressDS.getRecord(0).addStringParam("CountryCode", countryCode);
                } else {
                    addressDS.getRecord(0).addStringParam("CountryCode", country);
                }
                addressDS.getRecord(0).addStringParam("isPrimary", "true");
                addressDS.getRecord(0).addStringParam("Address_id", "1");
            } else {
                addressDS = new Dataset();
                addressDS.setId("Addresses");
            }
            // Merges the DBX customer record into the user record; it is skipped when `getDbxUser`
            // returned an empty `Result`.
            if (userGet != null && userGet.getDatasetById("customer") != null && userRecord != null) {
            	Record customerGetRecord = userGet.getDatasetById("customer").getRecord(0);
            	
                Dataset ContactNumbers = (customerGetRecord.getDatasetById("ContactNumbers") != null)
						? customerGetRecord.getDatasetById("ContactNumbers")
						: new Dataset();
                // Removed before the dataset copy loop below, so these DBX datasets are not copied
                // into the user record; their usable contact numbers are moved into `phoneDs` by
                // hand instead.
                customerGetRecord.removeDatasetById("ContactNumbers");
				for (Record dbRec : ContactNumbers.getAllRecords()) {
	                   String phoneNumber = dbRec.getParamValueByName("Value");

	            	   // Contact numbers with a blank `Value` are dropped. A match against the T24
	            	   // number is checked only when a T24 phone was built this call.
	            	   if(StringUtils.isNotBlank(phoneNumber))
	            	   {	
                  			if(StringUtils.isNotBlank(phone)){
            					if (phoneNo.equals(phoneNumber))
            					{
            						isphoneRecordSet = true;
            					}
            				 }
            					
            			       phoneDs.addRecord(dbRec);
                   		}
				}
			
				 
				ContactNumbers = (customerGetRecord.getDatasetById("Addresses") != null)
						? customerGetRecord.getDatasetById("Addresses")
						: new Dataset();
				customerGetRecord.removeDatasetById("Addresses");
				for (Record dbRec : ContactNumbers.getAllRecords()) {
					dbRec.getAllParams();
					}

                // A blank `ssn` is skipped so it is not added to the user record.
                for (Param param : customerGetRecord.getAllParams()) {
                    if (param.getName().equalsIgnoreCase("ssn") && StringUtils.isBlank(param.getValue()))
                        continue;
                    userRecord.addParam (param);		        	
                    }
                for (Record record : customerGetRecord.getAllRecords()) {
                    userRecord.addRecord(record);
                	}
                for (Dataset dataset : customerGetRecord.getAllDatasets()) {
                    userRecord.addDataset(dataset);
                	}
                	String customerName = userRecord.getParamValueByName("customerName");
                	// Splits at the first space, so "Ana Maria Lopez" gives FirstName "Ana" and
                	// LastName "Maria Lopez"; a single-word or blank name falls back to the DBX
                	// record's own name fields.
                	if (StringUtils.isNotBlank(customerName) && customerName.contains(" ")) {
                    			userRecord.addStringParam("FirstName", customerName.substring(0, customerName.indexOf(' ')));
                    			userRecord.addStringParam("LastName", customerName.substring(customerName.indexOf(' ') + 1));
                	}
                	else {
                    			userRecord.addStringParam("FirstName", customerGetRecord.getParamValueByName("FirstName"));
                    			userRecord.addStringParam("LastName", customerGetRecord.getParamValueByName("LastName"));
                	}

                	String bankName = CommonUtils.getProperty("Temenos.properties", "Temenos", "General", "BankName");
                	userRecord.addStringParam("bankName", bankName);
            }
                
		    // Adds the T24 phone only if it was chosen here (`phone` not blank) and no DBX contact
		    // number matched it. When an existing primary phone was found, `phone` stays "" and
		    // nothing is added.
		    if(isphoneRecordSet == false && isPhoneSet == true)
		    {
		    	if(StringUtils.isNotBlank(phone)){
		    		phoneDs.addRecord(phoneRecord);
		    	}
		    }
            
		    // Attached last so the datasets carry every record appended above.
		    userRecord.addDataset(EmailIds);			    
           	userRecord.addDataset(phoneDs);				
		}	
		catch (Exception e) {
			// The error is logged, not rethrown, so the caller still gets a `result` that may be
			// only partly enriched.
			logger.error("Exception in GetUserPostProcessorCustom :",e);
		}
		return result;
	}
	
    /**
     * A super-admin request with no customer present gets an empty `Result`, which makes `execute`
     * skip the DBX merge; all other requests load the DBX user details.
     */
    private Result getDbxUser(DataControllerRequest request) throws Exception {
        if (Boolean.parseBoolean(request.getParameter("isSuperAdmin"))
                    && !Boolean.parseBoolean(request.getParameter("isCustomerPresent"))) {
            return new Result();
        }
        return new DbxUserInfo().getDbxUserDetails(request);
    }	
}
