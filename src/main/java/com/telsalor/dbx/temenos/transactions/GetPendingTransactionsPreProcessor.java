/*
 * Prepares the request parameters for a pending-transactions search, or ends early with false and
 * a zero opstatus when nothing should be fetched. After the base pre-processor runs, it stops when
 * the configured limit is zero, the call comes from a SEARCH listing, or, for non-admin callers,
 * the account is missing from the cached account map or is of Sprout type. Otherwise it sets the
 * start date marker, turns offset into page_start, applies the limit, and replaces transactionType
 * with backend transaction codes. Any exception sets an error status and returns false.
 */
package com.telsalor.dbx.temenos.transactions;

import com.telsalor.dbx.temenos.TemenosBasePreProcessor;
import com.telsalor.dbx.temenos.constants.TransactionType;
import com.telsalor.dbx.temenos.utils.ServerConfigurations;
import com.telsalor.dbx.temenos.utils.TemenosUtils;
import com.kony.dbx.objects.Account;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetPendingTransactionsPreProcessor extends TemenosBasePreProcessor {
	private static final Logger logger = Logger.getLogger(GetPendingTransactionsPreProcessor.class);

	public boolean execute(HashMap params, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
		super.execute(params, request, response, result);
		String offset, listType, accountId, accountType;
		String[] accounts_ids;
		try {
			// A configured limit of exactly 0 turns this listing off; a non-numeric value throws
			// NumberFormatException and takes the error path below.
			if (StringUtils.isNotEmpty(ServerConfigurations.PENDING_TRANSACTIONS_LIMIT.getValueIfExists())
					&& Integer.parseInt(ServerConfigurations.PENDING_TRANSACTIONS_LIMIT.getValueIfExists()) == 0) {
				result.addOpstatusParam(0);
				return Boolean.FALSE;
			}

			listType = CommonUtils.getParamValue(params, "listType");
			if (listType != null && listType.equals("SEARCH")) {
				logger.debug(
						"GetPendingTransactionsPreProcessor service is called from SEARCH - No need to Execute this");
				result.addOpstatusParam(0);
				return Boolean.FALSE;
			}

			// Callers sending the ADMIN header skip the cache lookup and account checks; only the
			// accountNumber fallback for accountID applies to them.
			if (StringUtils.isNotBlank(request.getHeader("transactionPermission"))
					&& (request.getHeader("transactionPermission")).equals("ADMIN")) {
				if (StringUtils.isBlank(CommonUtils.getParamValue(params, "accountID"))) {
					params.put("accountID", CommonUtils.getParamValue(params, "accountNumber"));
				}
			}

			else {
				TemenosUtils temenosUtils = TemenosUtils.getInstance();
				HashMap<String, Account> accounts = temenosUtils.getAccountsMapFromCache(request);
				if (accounts == null) {
					result.addOpstatusParam(0);
					return Boolean.FALSE;
				}
				if (StringUtils.isBlank(CommonUtils.getParamValue(params, "accountID"))) {
					params.put("accountID", CommonUtils.getParamValue(params, "accountNumber"));
				}
				accountId = CommonUtils.getParamValue(params, "accountID");
				// Ids holding a dash keep only their second dash-separated part, e.g. 12-345
				// becomes 345, so the id matches the keys of the cached account map.
				if (accountId.contains("-")) {
					accounts_ids = accountId.split("-");
					if (accounts_ids != null && accounts_ids.length > 0)
						accountId = accounts_ids[1];
				}
				Account account = accounts.get(accountId);
				if (account == null) {
					result.addOpstatusParam(0);
					return Boolean.FALSE;
				}
				accountType = account.getAccountType();

				if ("Sprout".equalsIgnoreCase(accountType)) {
					result.addOpstatusParam(0);
					return Boolean.FALSE;
				}
			}

			params.put("searchStartDate", "!TODAY");
			// here offset is the skip i.e. (page_start is offset + 1)
			offset = CommonUtils.getParamValue(params, "offset");
			if (StringUtils.isNotBlank(offset)) {
				// offset counts records to skip while page_start is 1-based, so offset 10 becomes
				// page_start 11.
				int page_start = Integer.parseInt(offset) + 1;
				params.put("page_start", String.valueOf(page_start));
			}

			/*
			 * Limit the pending transactions only when pendingLimit is given. If
			 * pendingLimit is blank or null, no limit is set here.
			 */
			String pendingLimit = CommonUtils.getParamValue(params, "pendingLimit");
			if (pendingLimit != null && !pendingLimit.isEmpty()) {
				String pendingTransactionLimit = ServerConfigurations.PENDING_TRANSACTIONS_LIMIT.getValueIfExists();
				logger.debug("pendingTransactionLimit" + pendingTransactionLimit);
				if (pendingTransactionLimit != null && !pendingTransactionLimit.isEmpty()) {
					// the configured limit takes precedence over the requested one
					params.put("limit", pendingTransactionLimit);
					// transactionCount is kept equal to limit in both branches, e.g. pendingLimit
					// 5 with a configured 20 sets both to 20.
					params.put("transactionCount", pendingTransactionLimit);
				} else {
					params.put("limit", pendingLimit);
					params.put("transactionCount", pendingLimit);
				}

			}

			logger.debug("Params obtained:" + params);

			String transactionType = CommonUtils.getParamValue(params, "transactionType");
			String transactionCodes = "";
			// Blank, ALL and Both mean no filter, and transactionType is then overwritten with an
			// empty string.
			if (!StringUtils.isBlank(transactionType) && !StringUtils.equalsIgnoreCase(transactionType, "ALL")
					&& !StringUtils.equalsIgnoreCase(transactionType, "Both")) {
				// The request's type name is mapped to a transaction type, whose backend codes are
				// fetched for this request.
				transactionType = TransactionUtils.getTransactionType(transactionType);
				TransactionType transactTransactionType = TransactionType.getTransactionType(transactionType);
				List<Integer> transactionCodeList = new ArrayList<Integer>(
						TransactionUtils.getTransactTransactionCodes(transactTransactionType, request));
				StringBuilder stringBuilder = new StringBuilder();
				for (Integer code : transactionCodeList) {
					// Each code is followed by a plus sign, so codes 213 and 214 give 213+214+;
					// the trim removes only whitespace, leaving the trailing plus.
					stringBuilder.append(code + "+");
				}
				transactionCodes = StringUtils.trim(stringBuilder.toString());
			}
			params.put("transactionType", transactionCodes);

		} catch (Exception e) {
			logger.error("Exception in " + GetPendingTransactionsPreProcessor.class.getName(), e);
			CommonUtils.setErrMsg(result, e.getMessage());
			CommonUtils.setOpStatusError(result);
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

}
