// Stand-in for the banking platform's library (not served by any registry): the platform's checked application error.
package com.kony.dbp.exception;

public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;
}
