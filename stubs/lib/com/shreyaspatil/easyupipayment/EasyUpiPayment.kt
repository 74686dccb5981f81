// Stand-in for the UPI payment library com.shreyaspatil.easyupipayment (EasyUpiPayment), which is not served here.
package com.shreyaspatil.easyupipayment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.shreyaspatil.easyupipayment.listener.PaymentStatusListener
import com.shreyaspatil.easyupipayment.model.PaymentApp
import com.shreyaspatil.easyupipayment.model.TransactionDetails
import com.shreyaspatil.easyupipayment.model.TransactionStatus

/**
 * A UPI payment request. No UPI app is reachable here, so a started payment comes back as the
 * user leaving the payment unpaid (onTransactionCancelled), unless a test has set [nextOutcome].
 */
class EasyUpiPayment private constructor(
    private val activity: Activity,
    private val paymentApp: PaymentApp,
    private val payeeVpa: String,
    private val payeeName: String,
    private val transactionId: String,
    private val transactionRefId: String,
    private val description: String,
    private val amount: String,
) {
    private var listener: PaymentStatusListener? = null

    fun setPaymentStatusListener(listener: PaymentStatusListener) {
        this.listener = listener
    }

    /** The answer comes back later on the main thread, as it does when the UPI app returns. */
    fun startPayment() {
        // None of the stored payee, id, description or amount fields are read, and no app is
        // opened, whereas the library passes them to the UPI app it starts.
        val outcome = nextOutcome
        nextOutcome = null
        Handler(Looper.getMainLooper()).post {
            if (outcome == null) listener?.onTransactionCancelled()
            else listener?.onTransactionCompleted(TransactionDetails(outcome))
        }
    }

    class Builder(private val activity: Activity) {
        private var paymentApp = PaymentApp.ALL
        private var payeeVpa = ""
        private var payeeName = ""
        private var transactionId = ""
        private var transactionRefId = ""
        private var description = ""
        private var amount = ""

        fun with(paymentApp: PaymentApp): Builder = apply { this.paymentApp = paymentApp }
        fun setPayeeVpa(vpa: String): Builder = apply { payeeVpa = vpa }
        fun setPayeeName(name: String): Builder = apply { payeeName = name }
        fun setTransactionId(id: String): Builder = apply { transactionId = id }
        fun setTransactionRefId(refId: String): Builder = apply { transactionRefId = refId }
        fun setDescription(description: String): Builder = apply { this.description = description }
        fun setAmount(amount: String): Builder = apply { this.amount = amount }

        /**
         * No checks are made here, unlike the library's build(), which throws when the payee VPA,
         * transaction id or amount is missing or badly formed.
         */
        fun build(): EasyUpiPayment = EasyUpiPayment(activity, paymentApp, payeeVpa, payeeName,
            transactionId, transactionRefId, description, amount)
    }

    companion object {
        /**
         * Set only by tests: the outcome the next started payment reports. It is used once; with
         * null (the default) the payment answers unpaid (cancelled by the user).
         */
        @JvmStatic
        var nextOutcome: TransactionStatus? = null
    }
}
