package com.telsalor.dbx.temenos.transfers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * The transfer products of the core banking backend, loaded once from transferProducts.properties
 * (lines &lt;MAP&gt;.&lt;key&gt;=&lt;value&gt;).
 */
public class TransferUtils {

	private static final Logger LOG = Logger.getLogger(TransferUtils.class);
	private static final String SETTINGS_FILE = "transferProducts.properties";

	/** Payment-order and standing-order product ids by kind: SEPA, SWIFT, WITHINBANK, OWNTRANSFERS. */
	public static final JSONObject PO_IDS = new JSONObject();
	public static final JSONObject STO_IDS = new JSONObject();
	/** Product id to the app's transactionType. */
	public static final Map<String, String> PAYMENT_ORDER_PRODUCT_MAP = new HashMap<String, String>();
	/** Product id to the app's serviceName. */
	public static final Map<String, String> PAYMENT_ORDER_SERVICE_NAME_MAP = new HashMap<String, String>();
	/** Payment-order product id to the product id the app uses. */
	public static final Map<String, String> PAYMENT_ORDER_PRODUCTID_MAP = new HashMap<String, String>();
	/** Standing-order product id to the product id the app uses. */
	public static final Map<String, String> STANDING_ORDER_PRODUCTID_MAP = new HashMap<String, String>();

	static {
		// Only these four names, plus PO_IDS and STO_IDS, are filled; any other prefix is logged
		// and ignored.
		Map<String, Map<String, String>> maps = Map.of("PAYMENT_ORDER_PRODUCT_MAP", PAYMENT_ORDER_PRODUCT_MAP,
				"PAYMENT_ORDER_SERVICE_NAME_MAP", PAYMENT_ORDER_SERVICE_NAME_MAP, "PAYMENT_ORDER_PRODUCTID_MAP",
				PAYMENT_ORDER_PRODUCTID_MAP, "STANDING_ORDER_PRODUCTID_MAP", STANDING_ORDER_PRODUCTID_MAP);
		Properties settings = new Properties();
		// A missing file gives a null stream, so load throws. The catch keeps the exception from
		// leaving the class initializer, and every map stays empty.
		try (InputStream in = TransferUtils.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
			settings.load(in);
		} catch (Exception e) {
			LOG.error("Unable to read " + SETTINGS_FILE, e);
		}
		for (String name : settings.stringPropertyNames()) {
			// The split happens at the first dot only, so in "PO_IDS.SEPA.X=v" the key is
			// "SEPA.X". A name without a dot is ignored.
			String[] mapAndKey = name.split("\\.", 2);
			// Values are trimmed; keys are used as they stand.
			String value = settings.getProperty(name).trim();
			if (mapAndKey.length < 2) {
				LOG.error("Ignoring setting " + name + " of " + SETTINGS_FILE);
			} else if (mapAndKey[0].equals("PO_IDS")) {
				PO_IDS.put(mapAndKey[1], value);
			} else if (mapAndKey[0].equals("STO_IDS")) {
				STO_IDS.put(mapAndKey[1], value);
			} else if (maps.containsKey(mapAndKey[0])) {
				maps.get(mapAndKey[0]).put(mapAndKey[1], value);
			} else {
				LOG.error("Ignoring setting " + name + " of " + SETTINGS_FILE);
			}
		}
	}
}
