// Stand-in for the banking platform's library (not served by any registry): the platform's own transfer delegate,
// whose methods the project's extension overrides.
package com.temenos.dbx.product.transactionservices.backenddelegate.impl;

import com.temenos.dbx.product.transactionservices.dto.IntraBankFundTransferBackendDTO;
import com.temenos.dbx.product.transactionservices.dto.IntraBankFundTransferDTO;

public class IntraBankFundTransferBackendDelegateImpl
		extends FundTransferBackendDelegate<IntraBankFundTransferBackendDTO, IntraBankFundTransferDTO> {
}
