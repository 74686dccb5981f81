// Stand-in for the UPI payment library com.shreyaspatil.easyupipayment (its transaction details), which is not served here.
package com.shreyaspatil.easyupipayment.model

/**
 * Carries only the status; the library's details also carry ids and the amount.
 */
data class TransactionDetails(val transactionStatus: TransactionStatus)
