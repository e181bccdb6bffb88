package com.telsalor.dbx.temenos.transactions;

/**
 * Constants of the transaction classes; implemented by ScheduledTransactionCustomPostProcessor.
 */
public interface TransactionConstants {
}
