// Stand-in for the banking platform's library (not served by any registry): a transfer request given to the backend delegate.
package com.temenos.dbx.product.transactionservices.dto;

public class IntraBankFundTransferBackendDTO extends FundTransferProperties {
}
