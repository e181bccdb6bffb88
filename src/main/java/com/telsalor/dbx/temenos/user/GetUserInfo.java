/*
 * Resolves which user the caller means, works out that user's core (T24) backend id and company
 * id, fetches the user's details and stores a serialized Customer in session. invoke first merges
 * request parameters into the shared params map and copies identity attributes into both the
 * request and params. It then takes one of two paths. For a regular user it reads T24 identifiers
 * from the coreIdentifier JSON, or returns a DBX-only user when there are none. For a super admin
 * it resolves the given id through the backend identifier and customer tables. The resolved ids go
 * into request params, params and the companyId header before the orchestration call, and the
 * returned "customers" dataset is reordered so primary entries come first.
 */
package com.telsalor.dbx.temenos.user;

import com.dbp.core.fabric.extn.DBPServiceExecutorBuilder;
import com.google.gson.Gson;
import com.telsalor.dbx.temenos.accounts.AccountsConstants;
import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbputilities.util.HelperMethods;
import com.kony.dbx.objects.Customer;
import com.kony.dbx.util.CommonUtils;
import com.kony.dbx.util.EnvironmentConfigurationsHandler;
import com.konylabs.middleware.api.processor.IdentityHandler;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class GetUserInfo implements JavaService2, AccountsConstants, TemenosConstants {

    private static final Logger logger = Logger.getLogger(GetUserInfo.class);

    @Override
    public Object invoke(String methodId, Object[] inputArray, DataControllerRequest request,
            DataControllerResponse response) throws Exception {
        Result result = null;
        try {
            logger.error("****************** GetUserInfo getHeaderMap :"
                    + (request.getHeaderMap() != null ? request.getHeaderMap().keySet() : null));
            // params is the map handed in by the caller and is changed in place; the same map is
            // later passed as the request parameters of the orchestration call, so every key put
            // here reaches that service.
            HashMap<String, Object> params = (HashMap<String, Object>) inputArray[1];
            logger.debug("****************************** GetUser params :" + params);
            Iterator<String> iterator = request.getParameterNames();
            while (iterator.hasNext()) {
                String key = iterator.next();

                // A request parameter only fills a key that is missing or blank in params, and
                // only if the request value is non-blank. For example, params userName "" with
                // request userName "abc" becomes "abc", while params userName "x" stays "x".
                if ((!params.containsKey(key) || StringUtils.isBlank((String) params.get(key)))
                        && StringUtils.isNotBlank(request.getParameter(key))) {
                    params.put(key, request.getParameter(key));
                }
            }

            // Any non-empty partyID ends the call at once with opstatus 0 and HTTP 200 and no user
            // data.
            if (StringUtils.isNotEmpty(request.getParameter("partyID"))) {
                result = new Result();
                result.addOpstatusParam(0);
                result.addHttpStatusCodeParam(200);
                return result;
            }
            IdentityHandler identityHandler = (IdentityHandler) request.getServicesManager().getIdentityHandler();
            Map<String, Object> userAttributes = identityHandler.getUserAttributes();
            logger.error("************* GetUserInfo userAttributes " + userAttributes);
            // Each attribute is copied to both the request and params under its new name; with
            // null or empty attributes none of them are set, and coreIdentifier keeps whatever
            // value params already had.
            if (userAttributes != null && userAttributes.size() > 0) {
                String coreIdentifier = (String) userAttributes.get("backendIdentifiers");
                request.addRequestParam_("coreIdentifier", coreIdentifier);
                params.put("coreIdentifier", coreIdentifier);

                String loginUserId = (String) userAttributes.get("user_id");
                request.addRequestParam_("loginUserId", loginUserId);
                params.put("loginUserId", loginUserId);

                String userName = (String) userAttributes.get("UserName");
                request.addRequestParam_("userName", userName);
                params.put("userName", userName);

                String type_id = (String) userAttributes.get("CustomerType_id");
                request.addRequestParam_("type_id", type_id);
                params.put("type_id", type_id);

                // Only the raw string goes to the request here; the parsed boolean is written to
                // both places after the ids are resolved.
                request.addRequestParam_("isSuperAdmin", (String) userAttributes.get("isSuperAdmin"));
            }

            String loggedInUserId = "";
            String companyId = "";
            String backendId = "";
            boolean isCustomerPresent = false;
            String schema = EnvironmentConfigurationsHandler.getValue("DBX_SCHEMA_NAME", request);

            // parseBoolean is true only for "true" in any case, so a null map, a missing attribute
            // or any other text means not a super admin.
            boolean isSuperAdmin = userAttributes != null
                    && Boolean.parseBoolean((String) userAttributes.get("isSuperAdmin"));
            logger.error("********* getUserDeatils isSuperAdmin: " + isSuperAdmin);
            // An admin names the target user through Customer_id in params, while a regular user
            // is always their own login user_id.
            if (isSuperAdmin) {
                loggedInUserId = (String) params.get("Customer_id");
            } else {
                loggedInUserId = (String) params.get("loginUserId");
            }

            if (!isSuperAdmin) {
                logger.error("********* GetUserInfo - This is a call from ExternalUserLogin *************");
                JSONObject coreIdentifier = null;
                // coreIdentifier must be a JSON object whose "T24" key holds an array; only the
                // first element's CompanyId and BackendId are used, and getString throws on a
                // missing key, which ends in the error result below.
                if (params.get("coreIdentifier") != null) {
                    coreIdentifier = new JSONObject(params.get("coreIdentifier").toString());
                }
                // Without T24 identifiers the DBX-only details are returned directly, skipping the
                // session Customer and the customer sorting.
                if (coreIdentifier == null || !coreIdentifier.has("T24")) {
                    logger.error("***************** GetUserInfo - This seems to be digital only user *************");
                    return getDbxUser(loggedInUserId, request);
                } else {
                    JSONObject t24Identifiers = coreIdentifier.getJSONArray("T24").getJSONObject(0);
                    companyId = t24Identifiers.getString("CompanyId");
                    backendId = t24Identifiers.getString("BackendId");
                    isCustomerPresent = true;
                }
            } else {
                logger.error("********* GetUserInfo - This is a call from Spotlight *************");
                // Single quotes are doubled so the id stays inside the OData string literal. This
                // first lookup treats the admin's input as a T24 BackendId, and on a match the
                // row's Customer_id replaces loggedInUserId.
                String filter = "BackendType eq T24 and BackendId eq '" + StringUtils.replace(loggedInUserId, "'", "''") + "'";
                Map<String, Object> map = new HashMap<>();
                map.put("$filter", filter);
                logger.debug("*************************** GetUser OP_GET_BACKENDIDENTIFIER 22222 map " + map);
                Result backendIdentifier = CommonUtils.invokeIntegrationServiceAndGetResult(request, map,
                        request.getHeaderMap(), "dbpRbLocalServicesdb",
                        schema + "_backendidentifier_get");
                if (HelperMethods.hasRecords(backendIdentifier)) {
                    companyId = HelperMethods.getFieldValue(backendIdentifier, "CompanyId");
                    backendId = HelperMethods.getFieldValue(backendIdentifier, "BackendId");
                    loggedInUserId = HelperMethods.getFieldValue(backendIdentifier, "Customer_id");
                    isCustomerPresent = true;
                } else {
                    /*
                     * If admin seaches with userId, should return one user.
                     */
                    logger.error("********* GetUserInfo - If admin seaches with userId *************");
                    // The second lookup treats the input as a DBX customer id, and only if that
                    // customer exists looks for its T24 row by Customer_id; put replaces the
                    // earlier $filter in the reused map.
                    filter = "id eq '" + StringUtils.replace(loggedInUserId, "'", "''") + "'";
                    map.put("$filter", filter);
                    logger.debug("****************************** GetUser map :" + map);
                    result = CommonUtils.invokeIntegrationServiceAndGetResult(request, map, request.getHeaderMap(),
                            "dbpRbLocalServicesdb", schema + "_customer_get");
                    if (HelperMethods.hasRecords(result)) {
                        isCustomerPresent = true;

                        filter = "BackendType eq T24 and Customer_id eq '" + StringUtils.replace(loggedInUserId, "'", "''") + "'";
                        map.put("$filter", filter);
                        backendIdentifier = CommonUtils.invokeIntegrationServiceAndGetResult(request, map,
                                request.getHeaderMap(), "dbpRbLocalServicesdb",
                                schema + "_backendidentifier_get");
                        if (HelperMethods.hasRecords(backendIdentifier)) {
                            companyId = HelperMethods.getFieldValue(backendIdentifier, "CompanyId");
                            backendId = HelperMethods.getFieldValue(backendIdentifier, "BackendId");
                        }
                    }
                }
                // With no backend row found, the admin's input itself becomes the backend id;
                // isCustomerPresent stays false only when neither the backend nor the customer
                // lookup matched.
                if (StringUtils.isBlank(backendId)) {
                    backendId = loggedInUserId;
                }
            }

            // On both paths a missing company id falls back to the BRANCH_ID_REFERENCE setting.
            if (StringUtils.isBlank(companyId)) {
                companyId = EnvironmentConfigurationsHandler.getValue("BRANCH_ID_REFERENCE", request);
            }
            // From here Customer_id and customerId hold the core backend id, overwriting the
            // Customer_id an admin supplied; companyId travels as a header on later calls.
            request.addRequestParam_("Customer_id", backendId);
            params.put("Customer_id", backendId);
            request.addRequestParam_("customerId", backendId);
            params.put("customerId", backendId);
            request.getHeaderMap().put("companyId", companyId);

            // The request gets the text "true" or "false", while params gets a Boolean.
            // GetUserOrchPostProcessorCustom reads isSuperAdmin and isCustomerPresent from the
            // request to decide whether to load the DBX user.
            request.addRequestParam_("isSuperAdmin", "" + isSuperAdmin);
            params.put("isSuperAdmin", isSuperAdmin);

            request.addRequestParam_("isCustomerPresent", "" + isCustomerPresent);

            Record userRecord = null;
            logger.debug("<<<< getUserDeatils isSuperAdmin: " + isSuperAdmin);
            // The two helpers differ only in the orchestration operation they call.
            if (isSuperAdmin) { // to get users by admin
                userRecord = getUserDetailsForAdmin(request, params);
            } else { // to get user by sel
                userRecord = getUserDetailsForSelf(request, params);
            }

            /**
             * Put customer in session
             */
            Customer cust = TemenosUtils.createCustomer(userRecord);
            // The Customer built from the user record is stored in session as Gson JSON under the
            // key "customer".
            Gson gson = new Gson();
            String gsonCustomer = gson.toJson(cust);
            TemenosUtils temenosUtils = TemenosUtils.getInstance();
            temenosUtils.insertIntoSession("customer", gsonCustomer, request);

            result = new Result();
            Dataset ds = new Dataset();
            ds.setId("user");
            ds.addRecord(userRecord);
            result.addDataset(ds);
            // The "customers" dataset is swapped for a sorted copy with the same id, so the record
            // keeps one "customers" dataset with primary customers first.
            if (userRecord != null && userRecord.getDatasetById("customers") != null) {
                Dataset sortedCoreCustomers = getPrimarySortedCopy(userRecord.getDatasetById("customers"));
                logger.debug("*************************************** GetUser 1111111111 sortedCoreCustomers"
                        + ResultToJSON.convertDataset(sortedCoreCustomers));
                result.getDatasetById("user").getRecord(0).removeDatasetById("customers");
                result.getDatasetById("user").getRecord(0).addDataset(sortedCoreCustomers); // replacing primary
                                                                                             // customer first
            }
        } catch (Exception e) {
            // Any failure above, including JSON parse errors and missing T24 keys, discards
            // partial data and returns this fixed message with code 20041.
            result = new Result();
            result.addParam("dbpErrMsg", "Something went wrong while retrieving user info.");
            result.addIntParam("dbpErrCode", "20041");
            logger.error("Exception occured", e);
        }
        return result;
    }

    /**
     * The DBX lookup names its dataset "customer"; it is renamed to "user" so callers find the
     * same dataset id as on the main path. A result without records is returned unchanged.
     */
    private Object getDbxUser(String loggedInUserId, DataControllerRequest request) {
        Result result = new DbxUserInfo().getDbxUserDetails(loggedInUserId, null, request);
        if (HelperMethods.hasRecords(result)) {
            result.getDatasetById("customer").setId("user");
        }
        return result;
    }

    /**
     * Calls getUserDetailsOrchEnhForAdmin on CommonOrchestrationService with params as request
     * parameters and the current headers, converts the JSON reply to a Result, and returns the
     * first "user" record or null when there is none.
     */
    private Record getUserDetailsForAdmin(DataControllerRequest request, HashMap<String, Object> params)
            throws Exception {
        Record userRecord = null;
        final String userDetailsResponse = DBPServiceExecutorBuilder.builder()
                .withServiceId("CommonOrchestrationService")
                .withObjectId(null).withOperationId("getUserDetailsOrchEnhForAdmin")
                .withRequestParameters(params).withRequestHeaders(request.getHeaderMap())
                .withDataControllerRequest(request).build().getResponse();
        Result userResult = JSONToResult.convert(userDetailsResponse);
        logger.debug("*************************** GetUser OP_GET_USER_FOR_ADMIN result " + ResultToJSON.convert(userResult));
        Dataset userDS = userResult.getDatasetById("user");
        if (userDS != null && !userDS.getAllRecords().isEmpty()) {
            userRecord = userDS.getRecord(0);
        }
        return userRecord;
    }

    /**
     * Same flow as the admin variant but with the getUserDetailsOrchEnh operation.
     */
    private Record getUserDetailsForSelf(DataControllerRequest request, HashMap<String, Object> params)
            throws Exception {
        Record userRecord = null;
        logger.debug("*************************** getUserDetailsForSelf  params:" + params);
        final String userDetailsResponse = DBPServiceExecutorBuilder.builder()
                .withServiceId("CommonOrchestrationService")
                .withObjectId(null).withOperationId("getUserDetailsOrchEnh")
                .withRequestParameters(params).withRequestHeaders(request.getHeaderMap())
                .withDataControllerRequest(request).build().getResponse();
        Result userResult = JSONToResult.convert(userDetailsResponse);
        logger.debug("*************************** GetUser OP_GET_USER_DETAILS result " + ResultToJSON.convert(userResult));
        Dataset userDS = userResult.getDatasetById("user");
        if (userDS != null && !userDS.getAllRecords().isEmpty()) {
            userRecord = userDS.getRecord(0);
        }
        return userRecord;
    }

    /**
     * Sorting is done on a separate list, so the source dataset's order is left as it was; the
     * returned dataset reuses the source id.
     */
    Dataset getPrimarySortedCopy(Dataset ds) {
        Dataset clonedDataset = new Dataset(ds.getId());
        List<Record> records = new ArrayList();
        for (Record record : ds.getAllRecords()) {
            records.add(record);
        }
        // When both records have a coreCustomerId, an isPrimary "true" record sorts before an
        // isPrimary "false" one; otherwise they are ordered by the coreCustomerId string. For
        // example, id "200" primary true comes before id "100" primary false, and two non-primary
        // records "150" and "100" give "100" first.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                if (o1 != null && o2 != null) {
                    String s1 = o1.getParamValueByName("coreCustomerId");
                    String s2 = o2.getParamValueByName("coreCustomerId");
                    String p1 = o1.getParamValueByName("isPrimary");
                    String p2 = o2.getParamValueByName("isPrimary");
                    if (s1 != null && s2 != null) {
                        if ("true".equalsIgnoreCase(p1) && "false".equalsIgnoreCase(p2)) {
                            return -1;
                        } else if ("true".equalsIgnoreCase(p2) && "false".equalsIgnoreCase(p1)) {
                            return 1;
                        } else {
                            return s1.compareTo(s2);
                        }
                    } else if (s1 == null) {
                        // Records without coreCustomerId sort before those with one, two such
                        // records compare equal, and a null record compares equal to anything.
                        return s2 == null ? 0 : -1;
                    } else if (s2 == null) {
                        return 1;
                    }
                }
                return 0;
            }
        });
        clonedDataset.addAllRecords(records);
        return clonedDataset;
    }
}
