// Stand-in for the banking platform's library (not served by any registry): the backend delegate's answer to a transfer request.
package com.temenos.dbx.product.transactionservices.dto;

public class IntraBankFundTransferDTO extends FundTransferAnswer {
}
