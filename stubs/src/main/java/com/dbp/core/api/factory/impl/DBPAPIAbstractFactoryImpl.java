// Stand-in for the banking platform's library (not served by any registry): looks up the business delegate of a type.
package com.dbp.core.api.factory.impl;

public class DBPAPIAbstractFactoryImpl {

	/** The platform's business delegates do not run here: none is registered, so the answer is null. */
	public static <T> T getBusinessDelegate(Class<T> type) {
		return null;
	}
}
