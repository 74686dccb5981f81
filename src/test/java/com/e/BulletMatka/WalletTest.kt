/*
 * Covers Wallet and the screens it opens. The tests check the balance and transaction history,
 * withdraw and transfer gating, adding funds through a UPI payment with a receipt upload,
 * withdrawal through the security PIN, transfers to another user, and pull-to-refresh without a
 * network. Top-level helpers shared with PayoutDetailsTest open a screen from Wallet, store the
 * withdraw status, type into focused fields and read the Snackbar. History is created by calling
 * the server directly, and results are checked both on the views and in the server's records.
 */
package com.e.BulletMatka

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.e.BulletMatka.Adapters.AddfundstransactionAdapter
import com.e.BulletMatka.Adapters.WalletAdapter
import com.e.BulletMatka.Models.AddfundsModel
import com.e.BulletMatka.Models.WalletModel
import com.e.trustmatka.networkcall.AppUtils
import com.goodiebag.pinview.Pinview
import com.google.gson.JsonObject
import com.shreyaspatil.easyupipayment.EasyUpiPayment
import com.shreyaspatil.easyupipayment.model.TransactionStatus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Duration

/** Opens Wallet, waits for its balance (the transfer button is wired then), taps [button] and opens the screen it starts. */
internal fun <T : Activity> fromWallet(button: Int, type: Class<T>): T {
    val w = Robolectric.buildActivity(Wallet::class.java).setup().get()
    StandIn.waitFor { w.wallet_amt != "" }
    w.findViewById<View>(button).performClick()
    // nextStartedActivity consumes the intent, and the class check fails early if the button
    // started some other screen.
    val next = shadowOf(w).nextStartedActivity
    assertEquals(type.name, next.component!!.className)
    return Robolectric.buildActivity(type, next).setup().get()
}

/** Stores the server's withdraw_status as MainActivity's dashboard does before Wallet can be opened. */
internal fun withdrawOpen(status: String) = ApplicationProvider.getApplicationContext<Context>()
    .getSharedPreferences("MyPrf", Context.MODE_PRIVATE).edit().putString("withdrawstatus", status).commit()

/** Types into a field as a user does, focusing it first (the screens' hideKeyboard needs a focused view). */
internal fun type(a: Activity, field: TextView, text: String) {
    shadowOf(a).setCurrentFocus(field)
    field.setText(text)
}

/** The Snackbar text on screen, once a Snackbar it replaces has animated away. */
internal fun snackText(a: Activity): String? {
    // Returns null when no Snackbar is attached.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    return a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val server = StandIn.server

    @Before
    fun setUp() {
        StandIn.reset()
        // Null is the unpaid outcome the add-funds test expects first; a test sets SUCCESS where
        // it wants a payment to go through.
        EasyUpiPayment.nextOutcome = null
        StandIn.signIn(ApplicationProvider.getApplicationContext(), server.user("1")!!)
        withdrawOpen("1")
    }

    /** History to show: points sent between two users through the server. */
    private fun transfer(fromId: String, toMobile: String, points: Int) {
        // execute() runs synchronously, so the transfer is stored before any screen loads; the
        // response is not checked.
        AppUtils.service.apiusertransferwalletbalance(JsonObject().apply {
            addProperty("app_key", AppUtils.apiKey)
            addProperty("user_id", fromId)
            addProperty("mobile_no", toMobile)
            addProperty("amount", points.toString())
            addProperty("transfer_note", "")
        }).execute()
    }

    private fun rowText(rv: RecyclerView, i: Int, id: Int): String {
        // Laying out 4000 pixels tall binds every row these tests list, so
        // findViewHolderForAdapterPosition finds the one asked for.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun walletShowsBalanceAndHistoryAndGatesWithdrawAndTransfer() {
        // A second user with 1000 points sends 250 to user 1, whose balance then reads 1250.
        transfer(server.addUser("Friend", "9777777777", "secret", balance = 1000).id, "9999999999", 250)
        // Transfer is turned off on the server and withdraw marked closed before Wallet is built,
        // so both buttons only show a toast and start nothing.
        server.flags.transfer = false
        withdrawOpen("0")
        val w = Robolectric.buildActivity(Wallet::class.java).setup().get()
        StandIn.waitFor { w.rvtransaction.adapter != null && w.wallet_amt != "" }
        assertEquals("1250", w.tvbalance.text.toString())
        assertEquals("Withdraw Open = 10:00 AM", w.withdrawtimimgs.text.toString())
        assertEquals("Received from Friend (9777777777)", rowText(w.rvtransaction, 0, R.id.tvtitle))
        assertEquals("+ 250", rowText(w.rvtransaction, 0, R.id.tvamount))

        w.btndraw.performClick()
        assertEquals("You can withdraw only in Given time", ShadowToast.getTextOfLatestToast())
        w.findViewById<View>(R.id.transferbtn).performClick()
        assertEquals("You are not allowed to transfer points", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(w).nextStartedActivity)
    }

    /** Taps Next with the typed amount and the UPI row of the payment dialog. */
    private fun pay(a: AddFunds) {
        a.btnnext.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlhindi).performClick()
    }

    @Test
    fun addFundsPaysThroughUpiAndUploadsAReceipt() {
        var a = fromWallet(R.id.addfundsbtn, AddFunds::class.java)
        // The screen is ready once max_amt has come from the server, and a user with no deposits
        // gets "No data found".
        StandIn.waitFor { a.max_amt == 50000 && snackText(a) == "No data found" } // no deposits yet
        type(a, a.edtamount, "50")
        a.btnnext.performClick()
        // 50 is below the 100 minimum.
        StandIn.waitFor { snackText(a) == "minimum point 100 and Maximum point 50000" }

        type(a, a.edtamount, "500")
        pay(a) // the UPI stand-in answers unpaid
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Cancelled by user" }
        // An unpaid result records no deposit and leaves the balance at 1000.
        assertTrue(server.deposits("1").isEmpty())
        assertEquals(1000L, server.balance("1"))

        EasyUpiPayment.nextOutcome = TransactionStatus.SUCCESS
        pay(a)
        // A successful payment is recorded and credited: 1000 + 500 = 1500.
        StandIn.waitFor { server.balance("1") == 1500L }
        assertEquals(500L, server.deposits("1").single().amount)

        // reopened, the screen lists the deposit and shows it as the last request
        a = fromWallet(R.id.addfundsbtn, AddFunds::class.java)
        StandIn.waitFor { a.rvtransaction.adapter?.itemCount == 1 && a.tvrequeststatus.text.toString() == "Approved" }
        assertEquals("500 Points", a.tvrequestamount.text.toString())

        // a receipt picked from the gallery is uploaded for that request
        a.btnupload.performClick()
        // Upload starts a picker for a result. The test answers it with a content URI whose stream
        // is registered on the shadow resolver, and the server must receive exactly those bytes.
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val image = Uri.parse("content://media/external/images/media/7")
        val slip = byteArrayOf(1, 2, 3, 4, 5)
        shadowOf(a.contentResolver).registerInputStream(image, ByteArrayInputStream(slip))
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        StandIn.waitFor { server.deposits("1").single().slip != null }
        assertArrayEquals(slip, server.deposits("1").single().slip)

        // an upload the server answers with an error status is reported as failed
        AppUtils.baseUrl = server.baseUrl + "x/"
        a.btnupload.performClick()
        // The same upload under 404 is reported in a Snackbar.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        StandIn.waitFor { snackText(a) == "Something went wrong, please try again later!" }
    }

    /** Picks the first listed method. Robolectric's own Spinner selection passes no row view, so use the real one. */
    private fun chooseMethod(w: Withdrawfund) {
        // The property is cleared in finally, so later tests get Robolectric's default selection
        // again. The wait advances the clock 20 ms per round until the listener stores method "2".
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            w.paymentspin.setSelection(1)
            StandIn.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); w.selectedpaymenttype == "2" }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    @Test
    fun withdrawGoesThroughThePinAndASecondIsRefusedAsPending() {
        // A saved number gives the method list its second entry.
        server.user("1")!!.paytm = "9811111111"
        var w = fromWallet(R.id.withdrawbutton, Withdrawfund::class.java)
        // tvdata showing means no earlier request is listed.
        StandIn.waitFor { w.paymentspin.adapter?.count == 2 && w.tvbalance.text.toString() == "1000" && w.tvdata.visibility == View.VISIBLE }
        chooseMethod(w)
        type(w, w.edtpoints, "100")
        // 100 is under the 500 minimum.
        w.btnnext.performClick()
        StandIn.waitFor { snackText(w) == "Minimum Points must be greater then 500" }

        type(w, w.edtpoints, "600")
        w.btnnext.performClick()
        // 600 passes, and the request goes on to SecurityPin with screen "2" instead of being sent
        // at once.
        val next = shadowOf(w).nextStartedActivity
        assertEquals(SecurityPin::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("screen"))
        val pin = Robolectric.buildActivity(SecurityPin::class.java, next).setup().get()
        // Setting the whole pin value submits it, and the test expects the screen to finish once
        // the request is done.
        pin.findViewById<Pinview>(R.id.pinview).value = "1234"
        StandIn.waitFor { pin.isFinishing }
        assertEquals("Withdrawal request submitted", ShadowToast.getTextOfLatestToast())
        assertEquals(600L, server.withdrawals("1").single().amount)
        assertEquals("2", server.withdrawals("1").single().method)
        // 1000 - 600 = 400, and the method recorded is the one chosen.
        assertEquals(400L, server.balance("1"))

        // back on the screen the request is listed as pending and a second one is refused
        w = fromWallet(R.id.withdrawbutton, Withdrawfund::class.java)
        // Reopened, the list holds the pending request.
        StandIn.waitFor { w.rvtransaction.adapter?.itemCount == 1 && w.paymentspin.adapter?.count == 2 }
        w.paymentspin.setSelection(1) // Robolectric's own selection passes no row view
        assertEquals("2", w.selectedpaymenttype)
        type(w, w.edtpoints, "500")
        w.btnnext.performClick()
        // The second request is refused before the PIN screen, so there is still only one
        // withdrawal.
        StandIn.waitFor { snackText(w) == "your request is already pending." }
        assertNull(shadowOf(w).nextStartedActivity)
        assertEquals(1, server.withdrawals("1").size)
    }

    @Test
    fun transferMovesPointsToAnotherRegisteredUser() {
        val other = server.addUser("Second Player", "9888888888", "secret")
        val t = fromWallet(R.id.transferbtn, transferpoints::class.java)
        // The number is looked up as the field is typed. checkuser 2 marks it as unknown, and Next
        // is then refused.
        type(t, t.edtphone1, "9000000009")
        StandIn.waitFor { t.checkuser == 2 }
        type(t, t.edtpoints, "200")
        t.btnnext.performClick()
        StandIn.waitFor { snackText(t) == "User Not Register" }

        type(t, t.edtphone1, other.mobile)
        // checkuser 1 marks a registered number.
        StandIn.waitFor { t.checkuser == 1 }
        type(t, t.edtphone1, other.mobile + "7") // an 11th digit: a number never looked up
        // With an 11-digit number, no confirmation dialog opens.
        t.btnnext.performClick()
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnconfirm))

        type(t, t.edtphone1, other.mobile)
        StandIn.waitFor { t.checkuser == 1 }
        // 5000 is more than the 1000 held. The refusal comes after the confirmation, and the
        // screen stays open.
        type(t, t.edtpoints, "5000")
        t.btnnext.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnconfirm).performClick()
        StandIn.waitFor { snackText(t) == "You don't have enough points in your wallet" }
        assertFalse(t.isFinishing)

        type(t, t.edtpoints, "200")
        t.btnnext.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // The confirmation dialog names the receiver.
        assertEquals("You are sending Points to Second Player", confirm.findViewById<TextView>(R.id.tvname).text.toString())
        confirm.findViewById<View>(R.id.btnconfirm).performClick()
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Amount Transferred Succesfully" }
        // 200 points move from 1000, leaving 800, and the screen then starts transferpoints again.
        assertEquals(200L, server.balance(other.id))
        assertEquals(800L, server.balance("1"))
        assertEquals(transferpoints::class.java.name, shadowOf(t).nextStartedActivity.component!!.className)
    }

    @Test
    fun recycledRowsShowTheirOwnEntry() {
        val a = Robolectric.buildActivity(Wallethistory::class.java).setup().get()
        // The parent gives the holders a RecyclerView with a LinearLayoutManager to be created in.
        val parent = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a) }
        val funds = AddfundstransactionAdapter(a, arrayListOf(
            AddfundsModel("1", "1", "500", "7", "T1", "T1", "", "2", "0", "Slip unreadable"),
            AddfundsModel("2", "1", "700", "8", "T2", "T2", "", "0", "0", "")))
        val f = funds.onCreateViewHolder(parent, 0)
        funds.onBindViewHolder(f, 0) // rejected, remark shown
        funds.onBindViewHolder(f, 1) // the row recycled for a pending entry
        // The rejected row's remark must be hidden again when the holder shows the pending row.
        assertEquals(View.GONE, f.tvremark.visibility)

        val wallet = WalletAdapter(a, arrayListOf(WalletModel("1", "100", "2", "Bid", "", "", "", "1"),
            WalletModel("2", "40", "3", "Bonus", "", "", "", "2")))
        val w = wallet.onCreateViewHolder(parent, 0)
        wallet.onBindViewHolder(w, 0) // a debit: "- 100" and the red arrow
        wallet.onBindViewHolder(w, 1) // type 3
        // After a debit row, a type-3 row shows its amount with no sign, and the round icon.
        assertEquals("40", w.tvamount.text.toString())
        assertEquals(R.drawable.icon_round, shadowOf(w.img.drawable).createdFromResId)
    }

    @Test
    fun pullToRefreshWithoutANetworkStopsTheSpinner() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // With no active network on all four screens, each must stop its spinner after one pull
        // and one looper idle.
        for (type in listOf(Wallet::class.java, Wallethistory::class.java, Withdrawfund::class.java, AddFunds::class.java)) {
            val swipe = Robolectric.buildActivity(type).setup().get().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
            StandIn.pull(swipe)
            StandIn.waitFor { true }
            assertFalse(type.simpleName, swipe.isRefreshing)
        }
    }

    @Test
    fun walletHistoryListsTheTransactions() {
        val friend = server.addUser("Friend", "9777777777", "secret", balance = 1000)
        transfer(friend.id, "9999999999", 250)
        transfer("1", friend.mobile, 100)
        val h = Robolectric.buildActivity(Wallethistory::class.java).setup().get()
        StandIn.waitFor { h.rvtransaction.adapter != null && h.wallet_amt != "" }
        // 1000 + 250 - 100 = 1150. Rows come newest first, so the 100 sent is row 0 and the 250
        // received is row 1.
        assertEquals("1150", h.wallet_amt)
        assertEquals(2, h.rvtransaction.adapter!!.itemCount)
        assertEquals("- 100", rowText(h.rvtransaction, 0, R.id.tvamount))
        assertEquals("Received from Friend (9777777777)", rowText(h.rvtransaction, 1, R.id.tvtitle))
    }
}
