package com.telsalor.dbx.temenos.user;

/**
 * Holds no constants; implementing it adds nothing to a class.
 */
public interface UserConstants {
}
