/*
 * Checks the payout-detail screens reached from Wallet: bank details and three mobile-number
 * payout screens. Each is filled in, refused when a field fails its check, saved on the server and
 * loaded back into its fields when opened again. setUp resets the server, signs user 1 in and
 * stores an open withdraw status, which the shared fromWallet helper needs before Wallet is
 * opened.
 */
package com.e.BulletMatka

import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayoutDetailsTest {
    private val server = StandIn.server

    @Before
    fun setUp() {
        StandIn.reset()
        StandIn.signIn(ApplicationProvider.getApplicationContext(), server.user("1")!!)
        withdrawOpen("1")
    }

    @Test
    fun bankDetailsAreCheckedSavedAndLoaded() {
        var b = fromWallet(R.id.bankbtn, bankdetails::class.java)
        // A fresh user has no saved details, and the screen reports this in a Snackbar.
        StandIn.waitFor { snackText(b) == "No payment details saved yet" }
        type(b, b.edtacholdername, "Demo Player")
        type(b, b.edtbankname, "Demo Bank")
        type(b, b.edtaddress1, "Main Road")
        type(b, b.edtnumber, "123456789")
        type(b, b.edtnumberconfirm, "123456789")
        type(b, b.edtcode, "DEMO01")
        b.rlbtn.performClick()
        // A six-character IFSC code is refused before anything is saved, so acNumber stays empty
        // on the server.
        StandIn.waitFor { snackText(b) == "Please Enter a valid IFSC Code of your bank" }
        assertEquals("", server.user("1")!!.acNumber)

        type(b, b.edtcode, "DEMO0001234")
        b.rlbtn.performClick()
        // The save is detected by waiting on the server record, not on the screen.
        StandIn.waitFor { server.user("1")!!.ifscCode == "DEMO0001234" }
        assertEquals("123456789", server.user("1")!!.acNumber)
        assertEquals("Demo Bank", server.user("1")!!.bankName)

        // A second trip from Wallet must fill every field from the server, including the confirm
        // field.
        b = fromWallet(R.id.bankbtn, bankdetails::class.java)
        StandIn.waitFor { b.edtcode.text.toString() == "DEMO0001234" }
        assertEquals("123456789", b.edtnumberconfirm.text.toString())
        assertEquals("Demo Player", b.edtacholdername.text.toString())
    }

    @Test
    fun paytmPhonePeAndGooglePayNumbersAreSavedAndLoaded() {
        val screens = listOf(Triple(R.id.paytmbtn, Paytm::class.java, "9811111111"),
            Triple(R.id.phonepebtn, Phonepe::class.java, "9833333333"),
            Triple(R.id.googlepaybtn, gpay::class.java, "9822222222"))
        for ((button, type, number) in screens) {
            var a = fromWallet(button, type)
            // Each screen loads saved details behind a progress dialog, and the dialog closing
            // marks the load as done.
            StandIn.waitFor { !ShadowDialog.getLatestDialog().isShowing } // saved details loaded
            // Five digits are refused; the ten-digit number is then saved.
            type(a, a.findViewById(R.id.mobileet), "98111")
            a.findViewById<View>(R.id.btnnextt).performClick()
            StandIn.waitFor { snackText(a) == "Enter Valid Number" }
            type(a, a.findViewById(R.id.mobileet), number)
            a.findViewById<View>(R.id.btnnextt).performClick()
            StandIn.waitFor { snackText(a) == "Number saved successfully" }

            a = fromWallet(button, type)
            StandIn.waitFor { a.findViewById<EditText>(R.id.mobileet).text.toString() == number }
        }
        val u = server.user("1")!!
        assertEquals(listOf("9811111111", "9833333333", "9822222222"), listOf(u.paytm, u.phonePe, u.googlePay))
    }
}
