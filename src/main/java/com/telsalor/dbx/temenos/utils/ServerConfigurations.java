package com.telsalor.dbx.temenos.utils;

import com.konylabs.middleware.api.ServicesManagerHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Server properties of the host, each read under the constant's own name.
 */
public enum ServerConfigurations {
	/**
	 * Each constant's name is the property name, so renaming a constant changes which property is
	 * read.
	 */
	ARRANGEMENTS_PACKET_SIZE, PAYMENT_BACKEND, PENDING_TRANSACTIONS_LIMIT;

	/** The server property of this name, null when unset. */
	public String getValue() {
		// Read on every call; nothing is cached here.
		return ServicesManagerHelper.getServicesManager().getConfigurableParametersHelper().getServerProperty(name());
	}

	/** The server property of this name, "" when unset. */
	public String getValueIfExists() {
		return StringUtils.defaultString(getValue());
	}
}
