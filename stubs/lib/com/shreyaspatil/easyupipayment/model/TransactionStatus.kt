// Stand-in for the UPI payment library com.shreyaspatil.easyupipayment (its transaction status), which is not served here.
package com.shreyaspatil.easyupipayment.model

enum class TransactionStatus { SUCCESS, FAILURE, SUBMITTED }
