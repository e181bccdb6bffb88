/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.telsalor.dbx.temenos.constants;

public interface TemenosConstants {
}
