package com.telsalor.dbx.temenos.transactions;

import com.telsalor.dbx.temenos.constants.TransactionType;
import com.telsalor.dbx.temenos.dto.TransactDate;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class TransactionUtils {

	private static final Logger LOG = Logger.getLogger(TransactionUtils.class);

	/**
	 * Service "CoreBankingCommon", operation "getTransactDates"; answer
	 * {"body":[{"currentWorkingDate":"2026-12-10"}]} (date as yyyy-MM-dd).
	 */
	public static final String DATES_SERVICE = "CoreBankingCommon";
	public static final String DATES_OPERATION = "getTransactDates";

	/** Server property holding the comma-separated transaction codes of a type, e.g. TRANSACTION_CODES_DEPOSIT=213,214. */
	public static final String TRANSACTION_CODES_PROPERTY = "TRANSACTION_CODES_";

	/** The client's transactionType filter values (lower case) and the TransactionType names. */
	private static final Map<String, String> CLIENT_TRANSACTION_TYPES = Map.of("deposits", "DEPOSIT", "withdrawals",
			"WITHDRAWAL", "checks", "CHEQUE", "transfers", "TRANSFER", "payments", "PAYMENT");

	/**
	 * Only "e" parts are counted. In "e0Y e1M e0W o15D e0F" it finds e0Y, e1M and e0W: "o15D" has
	 * no leading e, and F is not in [YMWD].
	 */
	private static final Pattern FREQUENCY_PART = Pattern.compile("e(\\d+)([YMWD])");

	/**
	 * The bank's dates from the core banking backend; an answer without a current working date
	 * throws, and the callers' error paths take over.
	 */
	public static TransactDate getTransactDate(DataControllerRequest request) throws ParseException {
		// Empty input; the caller's headers go along with the backend call.
		Result dates = CommonUtils.callIntegrationService(request, new HashMap<String, Object>(),
				request.getHeaderMap(), DATES_SERVICE, DATES_OPERATION, true);
		Dataset body = dates.getDatasetById("body");
		String date = body != null && !body.getAllRecords().isEmpty()
				? body.getRecord(0).getParamValueByName("currentWorkingDate")
				: null;
		if (date == null) {
			throw new ParseException("No current working date from " + DATES_SERVICE, 0);
		}
		// A new SimpleDateFormat per call, because instances are not thread-safe.
		return new TransactDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
	}

	/** Maps the client's transactionType (e.g. "Deposits") to a TransactionType name; others pass unchanged. */
	public static String getTransactionType(String transactionType) {
		// The keys are lower case, so "Deposits" and "DEPOSITS" both give "DEPOSIT".
		// transactionType must not be null, because Map.of maps reject a null key with
		// NullPointerException.
		return CLIENT_TRANSACTION_TYPES.getOrDefault(StringUtils.lowerCase(transactionType), transactionType);
	}

	/** The transaction codes of the type from server property TRANSACTION_CODES_<TYPE>; empty when unset or no type. */
	public static List<Integer> getTransactTransactionCodes(TransactionType type, DataControllerRequest request) {
		List<Integer> codes = new ArrayList<Integer>();
		String value = type == null ? null
				: CommonUtils.getServerEnvironmentProperty(TRANSACTION_CODES_PROPERTY + type.name(), request);
		// Splits on any run of commas and spaces, so "213, 214" gives [213, 214], and an unset
		// value gives no codes. A code that is not a number throws NumberFormatException.
		for (String code : StringUtils.split(StringUtils.defaultString(value), ", ")) {
			codes.add(Integer.valueOf(code));
		}
		if (codes.isEmpty()) {
			LOG.warn("No transaction codes for type " + type);
		}
		return codes;
	}

	/**
	 * Turns a backend frequency into the app's frequencyType: interval codes such as
	 * "e0Y e1M e0W o15D e0F" (every 0 years, 1 month ... ; "o" parts name the day, not the
	 * interval) or words such as "MONTHLY" / "Half Yearly". Anything else comes back unchanged.
	 */
	public static String convertT24FrequencyToDbxFrequencyType(String frequency) {
		// A null or blank frequency comes back as it is.
		if (StringUtils.isBlank(frequency)) {
			return frequency;
		}
		Matcher matcher = FREQUENCY_PART.matcher(frequency);
		int months = 0, weeks = 0, days = 0;
		boolean coded = false;
		while (matcher.find()) {
			coded = true;
			int count = Integer.parseInt(matcher.group(1));
			switch (matcher.group(2)) {
			case "Y":
				// Years fold into months, so e1Y and e12M both give the key 12M0W0D.
				months += 12 * count;
				break;
			case "M":
				months += count;
				break;
			case "W":
				// Weeks and days keep the last value seen; they are not added up.
				weeks = count;
				break;
			default:
				days = count;
			}
		}
		// Example: "e0Y e3M e0W o1D e0F" gives 3M0W0D, which maps to Quarterly. Without codes only
		// the letters are kept, upper-cased: "Half Yearly" gives HALFYEARLY. A combination such as
		// 2M0W0D matches no case, so the input comes back.
		String key = coded ? months + "M" + weeks + "W" + days + "D"
				: frequency.toUpperCase().replaceAll("[^A-Z]", "");
		switch (key) {
		case "0M0W1D":
		case "DAILY":
			return "Daily";
		case "0M1W0D":
		case "WEEKLY":
			return "Weekly";
		case "1M0W0D":
		case "MONTHLY":
			return "Monthly";
		case "3M0W0D":
		case "QUARTERLY":
			return "Quarterly";
		case "6M0W0D":
		case "HALFYEARLY":
			return "Half Yearly";
		case "12M0W0D":
		case "YEARLY":
			return "Yearly";
		case "ONCE":
			return "Once";
		default:
			return frequency;
		}
	}
}
