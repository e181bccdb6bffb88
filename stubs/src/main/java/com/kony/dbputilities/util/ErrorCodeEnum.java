// Stand-in for the banking platform's library (not served by any registry): error codes put on a result.
package com.kony.dbputilities.util;

import com.konylabs.middleware.dataobject.Result;

public enum ErrorCodeEnum {

	ERR_12000(12000, "The request could not be processed.");

	private final int errorCode;
	private final String message;

	ErrorCodeEnum(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	/** Sets dbpErrCode and dbpErrMsg on the result and returns it. */
	public Result setErrorCode(Result result) {
		result.addIntParam("dbpErrCode", String.valueOf(errorCode));
		result.addParam("dbpErrMsg", message);
		return result;
	}
}
