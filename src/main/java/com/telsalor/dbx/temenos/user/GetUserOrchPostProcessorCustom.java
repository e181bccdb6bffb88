/*
 * Completes the user-details orchestration result by filling the user's EmailIds and
 * ContactNumbers from the core payload's emails and mobilePhoneNumbers arrays when no primary
 * entry exists yet. It also adds a country code and home type to the first address, then merges in
 * the DBX customer record with its phone numbers, profile fields and the bank name. The DBX lookup
 * is skipped for a super admin whose target customer GetUserInfo did not find. Exceptions are
 * logged and the result is returned as far as it was changed.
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

public class GetUserOrchPostProcessorCustom extends BasePostProcessor
		implements TemenosConstants, UserConstants, Constants {

	private static final Logger logger = Logger.getLogger(GetUserOrchPostProcessorCustom.class);

	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {

		try {
			logger.debug("<<<<<<<<<<GetUserOrchPostProcessorCustom result:" + ResultToJSON.convert(result));
			System.out.println("<<<<<<<<<<GetUserOrchPostProcessorCustom result:" + ResultToJSON.convert(result));

			Result userGet = getDbxUser(request);
			HashMap<String, Object> inputParams = new HashMap<String, Object>();

			// Without a "user" dataset a detached record is used, so none of the edits below reach
			// the returned result.
			Record userRecord = result.getDatasetById("user") != null ? result.getDatasetById("user").getRecord(0)
					: new Record();

			Dataset phoneDs = userRecord.getDatasetById("ContactNumbers");
			if (phoneDs == null) {
				phoneDs = new Dataset();
				phoneDs.setId("ContactNumbers");
			}

			Dataset EmailIds = userRecord.getDatasetById("EmailIds");
			if (EmailIds == null) {
				EmailIds = new Dataset();
				EmailIds.setId("EmailIds");
			}

			boolean isPhoneSet = false;

			// A primary phone already in ContactNumbers skips the core mobile lookup.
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
			boolean isphoneRecordSet = false;
			// The whole result is converted to JSON so the top-level mobilePhoneNumbers and emails
			// arrays can be read.
			String jsonConvertedString = ResultToJSON.convert(result);
			logger.debug(
					"**************** GetUserPostProcessorCustom getCustomerDetails result :" + jsonConvertedString);
			JSONObject jsonObj = new JSONObject(jsonConvertedString);

			if (!isPhoneSet && jsonObj != null) {

				JSONArray jsPhoneNumbers = new JSONArray();
				if (jsonObj.has("mobilePhoneNumbers")) {
					jsPhoneNumbers = (JSONArray) jsonObj.get("mobilePhoneNumbers");
				}
				// The first entry that has a mobilePhonePreferred key, whatever its value, is
				// used. For example, prefix "91" and number "12345" give phone "91-12345", and the
				// record gets phoneCountryCode "91" and Value "12345".
				for (int j = 0; j < jsPhoneNumbers.length(); j++) {
					JSONObject recPhn = jsPhoneNumbers.getJSONObject(j);
					if (recPhn.has("mobilePhonePreferred")) {
						phone = (String) recPhn.get("mobilePhonePrefix") + "-"
								+ (String) recPhn.get("mobilePhoneNumber");
						phoneNo = (String) recPhn.get("mobilePhoneNumber");
						phoneprefix = (String) recPhn.get("mobilePhonePrefix");
						break;
					}
				}
				if (phone != null) {
					// With no preferred entry phone stays "", which has no dash; that record is
					// only added later when phone is non-blank.
					if (phone.contains("-")) {
						phoneRecord.addParam("phoneCountryCode", phoneprefix);
						phoneRecord.addParam("Value", phoneNo);
					} else {
						phoneRecord.addParam("Value", phone);
					}
					phoneRecord.addParam("isPrimary", "true");
					phoneRecord.addParam("Extension", "Mobile");
					phoneRecord.addParam("Type_id", "COMM_TYPE_PHONE");
					phoneRecord.addParam("id", "1");

					isPhoneSet = true;

				}

			}

			boolean isEmailSet = false;

			if (EmailIds != null) {
				for (Record rec : EmailIds.getAllRecords()) {
					if ("true".equalsIgnoreCase(CommonUtils.getParamValue(rec, "isPrimary"))) {
						// A primary email already present skips the email lookup below.
						isEmailSet = true;
						break;
					}
				}
			}

			String email = "";
			Record emailRecord = new Record();

			if (!isEmailSet && jsonObj != null) {

				JSONArray jsEmails = new JSONArray();
				if (jsonObj.has("emails")) {
					jsEmails = (JSONArray) jsonObj.get("emails");
				}
				// Every core email becomes a record; entries with an emailPreferred key are marked
				// primary, the rest "false", and email keeps the last preferred value.
				for (int i = 0; i < jsEmails.length(); i++) {
					JSONObject rec = jsEmails.getJSONObject(i);
					Record emailRecNew = new Record();
					if (rec.has("emailPreferred")) {
						email = (String) rec.get("email");
						emailRecNew.addParam("isPrimary", "true");
					} else {
						emailRecNew.addParam("isPrimary", "false");
					}
					emailRecNew.addParam("Value", (String) rec.get("email"));
					emailRecNew.addParam("Type_id", "COMM_TYPE_EMAIL");
					EmailIds.addRecord(emailRecNew);
				}

				emailRecord.addParam("Value", email);
				emailRecord.addParam("isPrimary", "true");
				emailRecord.addParam("Type_id", "COMM_TYPE_EMAIL");
				phoneRecord.addParam("id", "1");
				isEmailSet = true;

			}

			// addressDS null handling
			Dataset addressDS = userRecord.getDatasetById("Addresses");
			// Only the first address is changed: it is typed HOME, made primary with Address_id 1,
			// and given the Code of the country whose Name matches, or the country text itself
			// when the country table has no match.
			if (addressDS != null && addressDS.getAllRecords() != null && !addressDS.getAllRecords().isEmpty()) {
				addressDS.getRecord(0).addStringParam("addressType", "ADR_TYPE_HOME");// setting the Address Type as HOME

				String country = CommonUtils.getParamValue(addressDS.getRecord(0), "country");
				// single quotes are doubled so the value stays inside the OData string literal
				inputParams.put("$filter", "Name eq '" + StringUtils.replace(country, "'", "''") + "'");
				Result countryGet = CommonUtils.callIntegrationService(request, inputParams, null,
						"dbpRbLocalServicesdb", "dbxdb_country_get", false);
				if (countryGet.getDatasetById("country") != null
						&& !countryGet.getDatasetById("country").getAllRecords().isEmpty()) {
					String countryCode = countryGet.getDatasetById("country").getRecord(0)
							.getParamValueByName("Code");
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

			// The DBX customer record is merged into the user record only when the DBX lookup
			// returned a customer dataset.
			if (userGet != null && userGet.getDatasetById("customer") != null && userRecord != null) {

				Record customerGetRecord = userGet.getDatasetById("customer").getRecord(0);

				Dataset ContactNumbers = customerGetRecord.getDatasetById("ContactNumbers") != null
						? customerGetRecord.getDatasetById("ContactNumbers")
						: new Dataset();
				customerGetRecord.removeDatasetById("ContactNumbers");
				for (Record dbRec : ContactNumbers.getAllRecords()) {

					String phoneNumber = dbRec.getParamValueByName("Value");
					if (StringUtils.isNotBlank(phoneNumber)) {
						// A DBX number equal to the core mobile number marks the core phone as
						// already present; each DBX number with a non-blank Value is appended.
						if (StringUtils.isNotBlank(phone) && phoneNo.equals(phoneNumber)) {
							isphoneRecordSet = true;
						}
						phoneDs.addRecord(dbRec);
					}
				}

				ContactNumbers = customerGetRecord.getDatasetById("Addresses") != null
						? customerGetRecord.getDatasetById("Addresses")
						: new Dataset();
				// Removing ContactNumbers and Addresses first keeps the dataset copy below from
				// adding the DBX phones a second time or bringing in DBX addresses.
				customerGetRecord.removeDatasetById("Addresses");
				for (Record dbRec : ContactNumbers.getAllRecords()) {
					dbRec.getAllParams();
				}

				for (Param param : customerGetRecord.getAllParams()) {
					// A blank ssn from DBX is not copied onto the user record; every other
					// parameter is.
					if (param.getName().equalsIgnoreCase("ssn") && StringUtils.isBlank(param.getValue())) {
						continue;
					}
					userRecord.addParam(param);
				}

				for (Record record : customerGetRecord.getAllRecords()) {
					userRecord.addRecord(record);
				}

				for (Dataset dataset : customerGetRecord.getAllDatasets()) {
					userRecord.addDataset(dataset);
				}

				String customerName = userRecord.getParamValueByName("customerName");
				// customerName is split at its first space, so "Ana Maria Silva" gives FirstName
				// "Ana" and LastName "Maria Silva"; a name without a space uses the DBX FirstName
				// and LastName.
				if (StringUtils.isNotBlank(customerName) && customerName.contains(" ")) {
					userRecord.addStringParam("FirstName", customerName.substring(0, customerName.indexOf(' ')));
					userRecord.addStringParam("LastName", customerName.substring(customerName.indexOf(' ') + 1));
				} else {
					userRecord.addStringParam("FirstName", customerGetRecord.getParamValueByName("FirstName"));
					userRecord.addStringParam("LastName", customerGetRecord.getParamValueByName("LastName"));

				}

				// Adding application level bankName
				String bankName = CommonUtils.getProperty("Temenos.properties", "Temenos", "General",
						"BankName");
				// bankName comes from the General BankName entry in Temenos.properties.
				userRecord.addStringParam("bankName", bankName);
			}

			// The core phone is added only when no DBX number equals its number.
			if (!isphoneRecordSet && isPhoneSet && StringUtils.isNotBlank(phone)) {
				// The core mobile is added only when it is non-blank and no DBX number equals it.
				phoneDs.addRecord(phoneRecord);
			}

			userRecord.addDataset(EmailIds);
			userRecord.addDataset(phoneDs);

		} catch (Exception e) {

			// The exception is swallowed, so the caller gets the result with whatever changes were
			// made before the failure.
			logger.error("Exception in GetUserPostProcessorCustom :", e);
		}

		System.out.println("getUserDetailsOrch Result:" + ResultToJSON.convert(result));
		return result;
	}

	private Result getDbxUser(DataControllerRequest request) throws Exception {
		// A super admin whose target customer was not found gets an empty Result, which has no
		// "customer" dataset, so the merge above is skipped; every other case loads the DBX user
		// from the request.
		if (Boolean.parseBoolean(request.getParameter("isSuperAdmin")) && !Boolean
				.parseBoolean(request.getParameter("isCustomerPresent"))) {
			return new Result();
		} else
			return new DbxUserInfo().getDbxUserDetails(request);
	}

}
