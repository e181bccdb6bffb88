// Stand-in for the banking platform's library (not served by any registry): the application business delegate's type.
package com.temenos.dbx.product.commons.businessdelegate.api;

public interface ApplicationBusinessDelegate {
}
