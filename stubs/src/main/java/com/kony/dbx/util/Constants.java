// Stand-in for the banking platform's library (not served by any registry): constants interface the processors implement.
package com.kony.dbx.util;

public interface Constants {
}
