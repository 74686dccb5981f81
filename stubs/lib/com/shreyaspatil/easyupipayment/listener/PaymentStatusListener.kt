// Stand-in for the UPI payment library com.shreyaspatil.easyupipayment (its status listener), which is not served here.
package com.shreyaspatil.easyupipayment.listener

import com.shreyaspatil.easyupipayment.model.TransactionDetails

interface PaymentStatusListener {
    fun onTransactionCompleted(transactionDetails: TransactionDetails)
    fun onTransactionCancelled()
}
