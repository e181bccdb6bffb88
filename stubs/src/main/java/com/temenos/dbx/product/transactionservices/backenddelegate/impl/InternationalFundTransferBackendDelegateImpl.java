// Stand-in for the banking platform's library (not served by any registry): the platform's own transfer delegate that the project's extension extends.
package com.temenos.dbx.product.transactionservices.backenddelegate.impl;

public class InternationalFundTransferBackendDelegateImpl {
}
