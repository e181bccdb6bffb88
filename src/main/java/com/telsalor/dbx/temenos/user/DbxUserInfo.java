/*
 * Builds a customer profile Result for the request. The request-level overload works out the
 * internal customer id and the core customer id from parameters, backend-identifier lookups or the
 * identity service. It then hands both ids to the second overload. That overload runs the
 * user_get_proc procedure through an integration service and folds its numbered datasets into one
 * "customer" record with nested contact, address and linked-customer data. It also creates a
 * feedback entry tied to the device id. The static schema field is set by the second overload and
 * read by createCustomerFeedbackStatus, so that helper relies on being called after it.
 */
package com.telsalor.dbx.temenos.user;

import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.kony.dbputilities.sessionmanager.SessionScope;
import com.kony.dbputilities.util.HelperMethods;
import com.kony.dbputilities.util.IntegrationTemplateURLFinder;
import com.kony.dbx.util.CommonUtils;
import com.kony.dbx.util.EnvironmentConfigurationsHandler;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;
import com.temenos.dbx.product.dto.BackendIdentifierDTO;
import com.temenos.dbx.product.dto.DBXResult;
import com.temenos.dbx.product.usermanagement.backenddelegate.impl.BackendIdentifiersBackendDelegateimpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class DbxUserInfo implements TemenosConstants,UserConstants {

	private static final Logger logger = Logger.getLogger(DbxUserInfo.class);
	
	/**
	 * Static, so every instance and request shares one value; it is reassigned on each profile
	 * build before any procedure name is built from it.
	 */
	private static String schema = null;
	
	public Result getDbxUserDetails(DataControllerRequest dcRequest) {
		String Username = dcRequest.getParameter("Username");
		String Customer_id = "";
		String coreCustomerID="";
				
		Map<String,String> loggedInUserInfo= HelperMethods.getCustomerFromAPIDBPIdentityService(dcRequest);
        // When the helper reports that no authentication check is needed, the Customer_id
        // parameter is trusted as given and resolved through the backend-identifier table.
        if (!HelperMethods.isAuthenticationCheckRequiredForService(loggedInUserInfo)) { 
        	Customer_id = dcRequest.getParameter("Customer_id");
        	
        	if(StringUtils.isNotBlank(Customer_id)) {
        		BackendIdentifiersBackendDelegateimpl backendDelegateimpl = new BackendIdentifiersBackendDelegateimpl();
        		BackendIdentifierDTO backendIdentifierDTO = new BackendIdentifierDTO();
        		// The parameter is stored as the backend id, so it is read as a core-side
        		// identifier; if the lookup returns a DTO, Customer_id is replaced by the internal
        		// id and the core id is kept.
        		backendIdentifierDTO.setBackendId(Customer_id);
				backendIdentifierDTO.setBackendType(
						IntegrationTemplateURLFinder.getBackendURL("BackendType"));
				DBXResult dbxResult = backendDelegateimpl.get(backendIdentifierDTO, dcRequest.getHeaderMap());
				if (dbxResult.getResponse() != null) {
					backendIdentifierDTO = (BackendIdentifierDTO) dbxResult.getResponse();
					Customer_id= backendIdentifierDTO.getCustomer_id();
					coreCustomerID = backendIdentifierDTO.getBackendId();
				}
        	}
        }
        // The identity service is consulted only when neither a username nor a customer id was
        // found; the ids are copied only if its answer calls for an authentication check.
        if (StringUtils.isBlank(Username) && StringUtils.isBlank(Customer_id)) {
            loggedInUserInfo = HelperMethods.getUserFromIdentityService(dcRequest);
            
            if (HelperMethods.isAuthenticationCheckRequiredForService(loggedInUserInfo)) {
                Username = loggedInUserInfo.get("UserName");
                Customer_id = loggedInUserInfo.get("Customer_id");
            }
        }

    	
		// If the first lookup did not yield a core id, a reverse lookup by internal customer id is
		// tried; Customer_id may still be blank here, for example when only Username was supplied.
		if (StringUtils.isBlank(coreCustomerID)){
			BackendIdentifiersBackendDelegateimpl backendDelegateimpl = new BackendIdentifiersBackendDelegateimpl();
			BackendIdentifierDTO backendIdentifierDTO = new BackendIdentifierDTO();
			backendIdentifierDTO.setCustomer_id(Customer_id);
			backendIdentifierDTO
					.setBackendType(IntegrationTemplateURLFinder.getBackendURL("BackendType"));
			DBXResult dbxResult = backendDelegateimpl.get(backendIdentifierDTO, dcRequest.getHeaderMap());
			if (dbxResult.getResponse() != null) {
				backendIdentifierDTO = (BackendIdentifierDTO) dbxResult.getResponse();
				coreCustomerID = backendIdentifierDTO.getBackendId();
			}
		}
        // Username is not passed on; the profile is fetched by customer id alone.
        return getDbxUserDetails(Customer_id,coreCustomerID, dcRequest);
        
    }
    
    public Result getDbxUserDetails(String customerid,String coreCustomerID, DataControllerRequest dcRequest) {
        SessionScope.clear(dcRequest);
        Result retvalue = new Result();
        String deviceId = getDeviceId(dcRequest.getHeaderMap());
        // Assigned before the try block so the feedback helper called later in this method sees
        // the current schema.
        schema = EnvironmentConfigurationsHandler.getValue("DBX_SCHEMA_NAME", dcRequest);
        try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("_customerId", customerid);
			// The core id is not sent to the procedure; it is used only afterwards to set the
			// isPrimary flags.
			map.put("_coreCustomerId", "");
			logger.debug("*************************** GetUser user_get_proc 22222 map "+map);
			Result dbxUserInfo = CommonUtils.invokeIntegrationServiceAndGetResult(dcRequest, map,dcRequest.getHeaderMap(), "dbpRbLocalServicesdb", schema+"_user_get_proc");    	
        
            if (!HelperMethods.hasError(dbxUserInfo)) {
                // The procedure returns its result sets as records, records1 … records6, and each
                // is mapped here by position to its meaning.
                Dataset associatedCustomers = dbxUserInfo.getDatasetById("records");
                Dataset securityQuestionsConfigInfo = dbxUserInfo.getDatasetById("records1");
                Dataset customerAddress = dbxUserInfo.getDatasetById("records2");
                Dataset customerCommunication = dbxUserInfo.getDatasetById("records3");
                Dataset customerPreferences = dbxUserInfo.getDatasetById("records4");
                Dataset customer = dbxUserInfo.getDatasetById("records5");
                Dataset statusInfo = dbxUserInfo.getDatasetById("records6");
 

                // Besides copying fields, this renames the dataset to "customer", which is the id
                // the caller sees once it is added to retvalue.
                if (HelperMethods.hasRecords(customer)) {
                    updateCustomerRecord(customer);
                }

                // Only the first record of the status and preference sets is merged into the first
                // customer record.
                if (HelperMethods.hasRecords(statusInfo)) {
                    addParameters(customer, statusInfo);
                }
                if (HelperMethods.hasRecords(customerPreferences)) {
                    addParameters(customer, customerPreferences);
                }

                String isSecurityQuestionConfigured = "false";
                if (HelperMethods.hasRecords(securityQuestionsConfigInfo)) {
                    isSecurityQuestionConfigured = "true";
                }
                // From here on the code uses customer.getRecord(0) and relies on records5 holding
                // a record; any exception ends in the catch below.
                customer.getRecord(0).addParam("isSecurityQuestionConfigured", isSecurityQuestionConfigured);
                
                if (HelperMethods.hasRecords(customerCommunication)) {
                    String typeId = null;
                    Dataset phoneRecords = new Dataset();
                    Dataset emailRecords = new Dataset();
                    phoneRecords.setId("ContactNumbers");
                    emailRecords.setId("EmailIds");
                    // Records are split by Type_id against the helper's Email and Phone type ids;
                    // a record matching neither is left out of both lists.
                    for (Record comm : customerCommunication.getAllRecords()) {
                        typeId = comm.getParamValueByName("Type_id");
                        if (HelperMethods.getCommunicationTypes().get("Email").equalsIgnoreCase(typeId)) {
                            emailRecords.addRecord(comm);
                        } else if (HelperMethods.getCommunicationTypes().get("Phone")
                                .equalsIgnoreCase(typeId)) {
                            processMobileNumber(comm);
                            phoneRecords.addRecord(comm);
                        }
                    }
                    // Both lists are attached even if one stays empty, as long as some
                    // communication record existed.
                    customer.getRecord(0).addDataset(emailRecords);
                    customer.getRecord(0).addDataset(phoneRecords);
                }

                if (HelperMethods.hasRecords(customerAddress)) {
                    customerAddress.setId("Addresses");
                    customer.getRecord(0).addDataset(customerAddress);
                }

                if (HelperMethods.hasRecords(associatedCustomers)) {
                    associatedCustomers.setId("customers");
					updatePrimaryCoreCustomerFlag(associatedCustomers, coreCustomerID);
                    customer.getRecord(0).addDataset(associatedCustomers);
                }
                // Runs only on the success path, so each successful profile fetch calls the
                // feedback-create procedure; the id may be null.
                String feedbackID = createCustomerFeedbackStatus(dcRequest, deviceId, customerid);
                customer.getRecord(0).addParam("feedbackUserId", feedbackID);
                retvalue.addDataset(customer);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the caller gets an empty Result with no error
            // fields.
            logger.error(e);
        }

        return retvalue;
    }

	/**
	 * Marks each linked customer whose coreCustomerId equals the resolved core id, ignoring case,
	 * with isPrimary "true" and all others with "false". For example, with core id "C1" and
	 * records "c1" and "C2", they get "true" and "false". A blank core id leaves every record
	 * without the flag.
	 */
	private void updatePrimaryCoreCustomerFlag(Dataset associatedCustomers, String coreCustomerID) {
		if (StringUtils.isBlank(coreCustomerID)) {
				return;
		}
		String recordCoreCustomerId="";
		for (Record customerRecord : associatedCustomers.getAllRecords()){
			recordCoreCustomerId = customerRecord.getParamValueByName("coreCustomerId");
			if (recordCoreCustomerId.equalsIgnoreCase(coreCustomerID)){
				customerRecord.addParam("isPrimary","true");
			}else{
				customerRecord.addParam("isPrimary","false");
			}
		}
		return;
	}

    /**
     * Calls the customerfeedback_create procedure with the customer id and device id and returns
     * its feedbackID field, or null when the result has no records.
     */
    private String createCustomerFeedbackStatus(DataControllerRequest dcRequest, String deviceId, String customer_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_customerId", customer_id);
		map.put("_dId", deviceId);
		Result customerFeedbackStatus = CommonUtils.invokeIntegrationServiceAndGetResult(dcRequest, map,dcRequest.getHeaderMap(), "dbpRbLocalServicesdb", schema+"_customerfeedback_create_proc");    	
		// Both the full result and the input map are logged at error level on every call.
		logger.error(ResultToJSON.convert(customerFeedbackStatus));
		logger.error(map);
        if (HelperMethods.hasRecords(customerFeedbackStatus)) {
            return HelperMethods.getFieldValue(customerFeedbackStatus, "feedbackID");
        }
        return null;
    }

    /**
     * Copies stored columns under the extra names the profile uses, for example LastName to
     * userlastname. Each copy happens only when the source is not blank.
     */
    private void updateCustomerRecord(Dataset customer) {
        customer.setId("customer");
        Record custRecord = customer.getRecord(0);
        try {
            // A failed property read is swallowed, so the record simply has no bankName.
            String bankName = CommonUtils.getProperty("Temenos.properties",
                    "Temenos", "General", "BankName");
            custRecord.addStringParam("bankName", bankName);
        } catch (Exception e) {
            // bank name is optional; the record is returned without it
        }
        String temp = custRecord.getParamValueByName("LastName");
        if (StringUtils.isNotBlank(temp)) {
            custRecord.addParam("userlastname", temp);
        }
        temp = custRecord.getParamValueByName("DateOfBirth");
        if (StringUtils.isNotBlank(temp)) {
            custRecord.addParam("dateOfBirth", temp);
        }
        temp = custRecord.getParamValueByName("isEnrolled");
        if (StringUtils.isNotBlank(temp)) {
            custRecord.addParam("isCustomerEnrolled", temp);
        }
        temp = custRecord.getParamValueByName("Status_id");
        if (StringUtils.isNotBlank(temp)) {
            custRecord.addParam("customerStatus", temp);
        }

        // The PreferredTimeAndMethod sub-record is always attached, even when neither preference
        // is set.
        Record preferredTimeAndMethod = new Record();
        preferredTimeAndMethod.setId("PreferredTimeAndMethod");
        temp = custRecord.getParamValueByName("PreferredContactTime");
        if (StringUtils.isNotBlank(temp)) {
            preferredTimeAndMethod.addParam("PreferredContactTime", temp);
        }
        temp = custRecord.getParamValueByName("PreferredContactMethod");
        if (StringUtils.isNotBlank(temp)) {
            preferredTimeAndMethod.addParam("PreferredContactMethod", temp);
        }
        custRecord.addRecord(preferredTimeAndMethod);

        temp = custRecord.getParamValueByName("CountryCode");
        if (StringUtils.isNotBlank(temp)) {
            // The currency code is derived from the country code by the helper, not read from the
            // procedure.
            custRecord.addParam("currencyCode", HelperMethods.getCurrencyCode(temp));
        }
        temp = custRecord.getParamValueByName("lastlogintime");
        if (StringUtils.isNotBlank(temp)) {
            try {
                // Overwrites lastlogintime with the reformatted value; if parsing fails, the
                // original string stays in place.
                custRecord.addParam("lastlogintime", HelperMethods.convertDateFormat(temp, "yyyy-MM-dd'T'HH:mm:ss"));
            } catch (ParseException e) {
                logger.debug("date pasring exception", e);
            }
        }
    }

    /**
     * Does nothing when either dataset is null or empty; otherwise it copies every parameter of
     * the source's first record into the target's first record.
     */
    private void addParameters(Dataset to, Dataset from) {
        if (to == null || from == null || from.getAllRecords().isEmpty() || to.getAllRecords().isEmpty()) {
            return;
        }
        Record record = from.getRecord(0);
        to.getRecord(0).addAllParams(record.getAllParams());
    }

    /**
     * Splits Value on "-", where empty tokens are dropped. For "44-2079-12", phoneCountryCode is
     * "44", phoneNumber and Value become "2079", and phoneExtension is "12". With more than three
     * parts the extension is not set. With a single part only phoneNumber is added and Value keeps
     * its original form.
     */
    private void processMobileNumber(Record record) {
        String phone = record.getParamValueByName("Value");
        if (StringUtils.isNotBlank(phone)) {
            String[] phoneArray = StringUtils.split(phone, "-");
            if (phoneArray != null && phoneArray.length >= 2) {
                String countryCode = phoneArray[0];
                record.addParam("phoneCountryCode", countryCode, "String");
                String phoneNumber = phoneArray[1];
                record.addParam("phoneNumber", phoneNumber, "String");
                record.addParam("Value", phoneNumber, "String");
                if (phoneArray.length == 3) {
                    String extension = phoneArray[2];
                    record.addParam("phoneExtension", extension, "String");
                }
            } else {
                record.addParam("phoneNumber", phone, "String");
            }
        }
    }

    /**
     * Reads the device id from the X-Kony-ReportingParams header, which is taken as URL-encoded
     * JSON holding a "did" key. It returns null when the header is absent, blank or cannot be
     * decoded. It returns an empty string when the JSON lacks "did", because optString is used.
     */
    private String getDeviceId(Map<String, Object> headers) {
        String deviceId = null;
        if (headers == null || !headers.containsKey("X-Kony-ReportingParams")) {
            return deviceId;
        }
        String reportingParams = (String) headers.get("X-Kony-ReportingParams");
        if (StringUtils.isNotBlank(reportingParams)) {
            JSONObject reportingParamsJson = null;
            try {
                reportingParamsJson = new JSONObject(
                        URLDecoder.decode(reportingParams, StandardCharsets.UTF_8.name()));
            } catch (JSONException | UnsupportedEncodingException e) {
                logger.error(e);
            }
            if (null != reportingParamsJson) {
                deviceId = reportingParamsJson.optString("did");
            }
        }
        return deviceId;
    }

}
