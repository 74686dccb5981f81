// Stand-in for the UPI payment library com.shreyaspatil.easyupipayment (its payment app choice), which is not served here.
package com.shreyaspatil.easyupipayment.model

/**
 * Fewer choices than the library's enum, which also names further UPI apps.
 */
enum class PaymentApp { ALL, GOOGLE_PAY, PHONE_PE }
