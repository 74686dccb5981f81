/*
 * Drives the market-game screens under Robolectric against the StandIn server. Games is built as
 * the home row starts it, a tile click yields the Game_bid it starts, and helpers type digits and
 * points, read Snackbars and lay out lists to read their rows. Each test resets server state and
 * signs user 1 in first. The server clock is pinned with at(), so session rules depend on a fixed
 * time and not the wall clock. The play tests place bids through the screens; the history tests
 * place them straight through AppUtils.service and then read the history lists.
 */
package com.e.BulletMatka

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.e.BulletMatka.Adapters.BidHistoryAdapter
import com.e.BulletMatka.Models.BidHistoryModel
import com.e.trustmatka.networkcall.AppUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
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

/** Jobs 9, 11 and 12: a market game from its home row through Games into Game_bid, and the bid and win histories. */
@RunWith(RobolectricTestRunner::class)
class MarketGamesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val today = LocalDate.now() // the history screens start from the device's today

    @Before
    fun setUp() {
        // Server state is reset before sign-in, so user "1" is read from the fresh seed.
        StandIn.reset()
        at(9, 0) // Morning Star (game "1") opens at 10:00 and closes at 11:00
        StandIn.signIn(ctx, StandIn.server.user("1")!!)
    }

    private fun at(h: Int, m: Int, day: LocalDate = today) {
        // Every server call made after this sees the same instant, so at(10, 30) holds for all
        // requests the later screens make.
        val t = day.atTime(h, m)
        StandIn.server.clock = { t }
    }

    /** Games as HomeRecyclerAdapter starts it from the Morning Star row. */
    private fun games(): Games = Robolectric.buildActivity(Games::class.java,
        Intent(ctx, Games::class.java).putExtra("title", "Morning Star").putExtra("id", "1")).setup().get()

    /** Taps a bid-type tile and opens the Game_bid it starts, once the wallet has come from the server. */
    private fun tile(g: Games, id: Int): Game_bid {
        // The intent may only be recorded after work posted to the main looper, so the wait idles
        // the looper until one appears. nextStartedActivity then consumes it, so a later tile()
        // call reads its own intent.
        g.findViewById<View>(id).performClick()
        StandIn.waitFor { shadowOf(g).peekNextStartedActivity() != null }
        val b = Robolectric.buildActivity(Game_bid::class.java, shadowOf(g).nextStartedActivity).setup().get()
        // Assertions on the wallet, such as "1000", need the balance loaded, so the helper returns
        // only once tvwallet shows a value.
        StandIn.waitFor { b.tvwallet.text.isNotEmpty() }
        return b
    }

    /**
     * Fills the open field, the close field and the points, then taps Add. close defaults to ""
     * for bid types without a close field, and a refused add leaves its reason in a Snackbar for
     * snack() to read.
     */
    private fun Game_bid.add(digits: String, points: String, close: String = "") {
        auto_complete_text_view.setText(digits)
        autocompleteclose.setText(close)
        edtcode.setText(points)
        btnnext.performClick()
    }

    /**
     * Submitting takes two taps: btnsubmit opens a confirmation dialog, and only its btnconfirm
     * sends the bid.
     */
    private fun Game_bid.submit() {
        btnsubmit.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnconfirm).performClick()
    }

    /**
     * Walks the view tree depth first and returns every TextView, or only those with the given id.
     * A view that is neither a group nor a TextView contributes nothing.
     */
    private fun texts(v: View, id: Int? = null): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) }
        else listOfNotNull((v as? TextView)?.takeIf { id == null || it.id == id })

    /** The Snackbar's text; the Snackbar is then let run out so the next one can show. */
    private fun snack(a: Activity): String {
        val id = com.google.android.material.R.id.snackbar_text
        // The Snackbar appears only after looper work, hence the wait. last() takes the newest one
        // if an older one is still attached.
        StandIn.waitFor { texts(a.window.decorView, id).isNotEmpty() }
        val text = texts(a.window.decorView, id).last().text.toString()
        // Idling three seconds lets the shown Snackbar time out and leave, so the next snack()
        // call cannot read this same text again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return text
    }

    /** What the list's rows show, laid out as on screen. */
    private fun rows(rv: RecyclerView): List<String> {
        // A RecyclerView built in a test has no children until it is measured and laid out. An
        // exact 1080 by 1920 pass makes it bind the rows that fit, and each row becomes its
        // visible texts joined by spaces, e.g. "5 Close 123 50".
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { i ->
            texts(rv.getChildAt(i)).filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
        }
    }

    /** The texts a row shows. */
    private fun visibleTexts(v: View) = texts(v).filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.map { it.text.toString() }

    /** A bid placed on Morning Star through the server call Game_bid uses (set-up for the histories). */
    private fun placeBid(pana: String, digits: String, points: Int) {
        // One row of the result array, in the shape Game_bid sends: an Open-session bid with no
        // close digits and the points as a string.
        val row = JsonObject().apply {
            addProperty("session", "Open"); addProperty("digits", digits)
            addProperty("closedigits", ""); addProperty("points", points.toString())
        }
        val bid = JsonObject().apply {
            addProperty("user_id", "1"); addProperty("gameid", "1"); addProperty("pana", pana)
            add("result", JsonArray().apply { add(row) })
        }
        // app_key is sent beside new_result. execute() runs the call synchronously, so the bid is
        // stored before the assertion and before any screen is built.
        val body = JsonObject().apply { addProperty("app_key", AppUtils.apiKey); add("new_result", bid) }
        assertEquals("true", AppUtils.service.apisubmitbid(body).execute().body()!!.get("status").asString)
    }

    @Test
    fun playMarketGameRecordsBidsAndDebitsWallet() {
        val g = games()
        val hs = tile(g, R.id.halfsangam)
        assertEquals("Half Sangam", hs.tvtite.text.toString())
        assertEquals("1000", hs.tvwallet.text.toString())
        // Each refused add reports its first failing check. A two-digit open entry fails the digit
        // check, a two-digit close entry fails the close check, and 5 and 10001 fall outside the
        // 10 to 10000 points range.
        hs.add("12", "50", close = "123")
        assertEquals("Please enter valid digits", snack(hs))
        hs.add("5", "50", close = "12")
        assertEquals("Please enter valid close digits", snack(hs))
        for (p in listOf("5", "10001")) {
            hs.add("5", p, close = "123")
            assertEquals("Minimum bid points 10 and Maximum bid points 10000", snack(hs))
        }
        // None of the refused entries reached the list.
        assertTrue(hs.bitformModel.isEmpty())
        hs.add("5", "50", close = "123")
        hs.add("9", "40", close = "270")
        assertEquals(listOf("5 Close 123 50", "9 Close 270 40"), rows(hs.rvadd))
        // Listed points come off the shown wallet at once: 1000 - 50 - 40 = 910. Removing the
        // 40-point row gives those points back, leaving 950.
        assertEquals("910", hs.tvwallet.text.toString())
        hs.rvadd.getChildAt(1).findViewById<View>(R.id.closebid).performClick() // the listed row is taken off
        assertEquals(listOf("5 Close 123 50"), rows(hs.rvadd))
        assertEquals("950", hs.tvwallet.text.toString())
        hs.submit()
        // Waits first for the server to hold the bid, then for the dialog offering to play again,
        // which shows the submit has finished on screen.
        StandIn.waitFor { StandIn.server.bids("1").size == 1 }
        StandIn.waitFor { ShadowDialog.getLatestDialog().findViewById<View>(R.id.playagainbtn) != null }

        val sd = tile(g, R.id.tvsingle)
        // The new Game_bid loads the balance from the server, which has already debited the 50
        // submitted, so it shows 950 and not 1000.
        assertEquals("950", sd.tvwallet.text.toString())
        // radiofemale selects the Close session, which the server then records for this bid.
        sd.rg!!.check(R.id.radiofemale)
        sd.add("7", "100")
        sd.submit()
        StandIn.waitFor { StandIn.server.bids("1").size == 2 }
        // Each bid is formatted as pana, session, digits, close digits and points, so an empty
        // close-digits value leaves two spaces. The balance ends at 950 - 100 = 850.
        assertEquals(listOf("Half Sangam Open 5 123 50", "Single Digit Close 7  100"),
            StandIn.server.bids("1").map { "${it.pana} ${it.session} ${it.digits} ${it.closeDigits} ${it.points}" })
        assertEquals(850L, StandIn.server.balance("1"))
    }

    @Test
    fun closedOpenSessionRefusesJodiAndLeavesOnlyClose() {
        // At 10:30 the Games screen treats the open session as completed.
        at(10, 30)
        val g = games()
        g.findViewById<View>(R.id.tvjodidigit).performClick()
        assertEquals("Open session is completed. You can't place bid on Jodi Digit", snack(g))
        // No Game_bid is started for the refused tile.
        assertNull(shadowOf(g).nextStartedActivity)
        val sd = tile(g, R.id.tvsingle)
        // Single Digit stays available, but with the Open radio disabled and the session fixed to
        // Close.
        assertFalse(sd.radiomale!!.isEnabled)
        assertEquals("Close", sd.session)
    }

    @Test
    fun sessionSwapsHalfSangamDigitAndPaanaFields() {
        val hs = tile(games(), R.id.halfsangam)
        // Under Open, the open field offers the ten-entry list and the close field the 220-entry
        // list. Choosing Close swaps the two lists and relabels the open field.
        assertEquals(listOf(10, 220), listOf(hs.paymentname.size, hs.paymentnameclose.size))
        hs.rg!!.check(R.id.radiofemale)
        assertEquals(listOf(220, 10), listOf(hs.paymentname.size, hs.paymentnameclose.size))
        assertEquals("Open Paana", hs.tvopen.text.toString())
        // Typed under Close, the entry keeps the paana in digits and the single digit in
        // digitsclose. Switching back to Open swaps the lists again but leaves the listed entry
        // unchanged.
        hs.add("123", "50", close = "5")
        hs.rg!!.check(R.id.radiomale)
        assertEquals(listOf(10, 220), listOf(hs.paymentname.size, hs.paymentnameclose.size))
        assertEquals("Close 123 5", hs.bitformModel.single().let { "${it.session} ${it.digits} ${it.digitsclose}" })
    }

    @Test
    fun walletCheckCountsPointsAlreadyListed() {
        val sd = tile(games(), R.id.tvsingle)
        // The check counts what is already listed. 600 + 500 = 1100 exceeds the 1000 wallet and is
        // refused; 600 + 400 = 1000 fits exactly and leaves the shown wallet at 0.
        sd.add("1", "600")
        sd.add("2", "500")
        assertEquals("Wallet points doesn't has sufficient points.", snack(sd))
        sd.add("2", "400")
        assertEquals(2, sd.bitformModel.size)
        assertEquals("0", sd.tvwallet.text.toString())
    }

    @Test
    fun bidHistoryListsBidsBetweenTwoDates() {
        // Two bids on different days, each placed with the clock set to its day: one three days
        // back and one today.
        val from = today.minusDays(3)
        at(9, 0, from)
        placeBid("Single Digit", "4", 20)
        at(9, 0)
        placeBid("Jodi Digit", "45", 30)
        val h = Robolectric.buildActivity(Bidhistory::class.java,
            Intent(ctx, Bidhistory::class.java).putExtra("back", "1")).setup().get()
        // The adapter being set marks the end of the first load.
        StandIn.waitFor { h.rvfundhistory.adapter != null }
        assertEquals(1, rows(h.rvfundhistory).size) // today to today
        // The date field opens a dialog whose DatePicker takes a zero-based month, hence
        // monthValue - 1. btndatepicker applies the date, and btnnext reloads the list.
        h.edtdob.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<DatePicker>(R.id.datePicker1).updateDate(from.year, from.monthValue - 1, from.dayOfMonth)
        d.findViewById<View>(R.id.btndatepicker).performClick()
        h.btnnext.performClick()
        StandIn.waitFor { h.rvfundhistory.adapter?.itemCount == 2 }
        val shown = rows(h.rvfundhistory)
        // Rows come newest first: today's Jodi bid, then the older Single Digit one. startsWith
        // ignores the date and other trailing texts, and the row text serves as the failure
        // message.
        assertTrue(shown[0], shown[0].startsWith("Morning Star (Jodi Digit) 30PTS. Digit: 45"))
        assertTrue(shown[1], shown[1].startsWith("Morning Star (Single Digit) 20PTS. Digit: 4"))
        // A recycled row shows its own bid alone: no session or transaction id of an earlier one.
        val a = BidHistoryAdapter(h, arrayListOf(BidHistoryModel("Morning Star", "Single Digit", "Open", "4", "", "20", "T1", "d"),
            BidHistoryModel("Morning Star", "Half Sangam", "", "5", "123", "50", "T2", "d"),
            BidHistoryModel("Morning Star", "Jodi Digit", "", "45", "", "30", "T3", "d")))
        // One holder is bound to all three models in turn, then compared with a fresh holder bound
        // to the last model only. Any session or transaction-id text left over from an earlier row
        // would make them differ.
        val used = a.onCreateViewHolder(h.rvfundhistory, 0).also { for (i in 0..2) a.onBindViewHolder(it, i) }
        assertEquals(visibleTexts(a.onCreateViewHolder(h.rvfundhistory, 0).also { a.onBindViewHolder(it, 2) }.itemView), visibleTexts(used.itemView))
    }

    @Test
    fun historyReloadFailuresStopTheSpinnerAndEmptyTheList() {
        // One bid, so the bid history starts with a row that a failed reload must remove.
        placeBid("Single Digit", "4", 20)
        val h = Robolectric.buildActivity(Bidhistory::class.java).setup().get()
        val w = Robolectric.buildActivity(WinningHistory::class.java).setup().get()
        // isLayoutRequested being false means childCount reflects the adapter's current data.
        StandIn.waitFor { h.rvfundhistory.run { adapter != null && !isLayoutRequested && childCount == 1 } }
        // Runs each screen's refresh listener and waits for its spinner to stop; waitFor fails the
        // test if a spinner keeps turning.
        fun refresh() = listOf(h, w).map { it.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) }.forEach { s ->
            StandIn.pull(s)
            StandIn.waitFor { !s.isRefreshing }
        }
        // Only AppUtils.baseUrl changes, so server state stays as it is; StandIn.reset() restores
        // the URL for the next test.
        AppUtils.baseUrl = StandIn.server.baseUrl + "x/" // every call answers 404
        h.btnnext.performClick()
        // A reload that gets a 404 leaves the list empty instead of showing the old row.
        StandIn.waitFor { !h.rvfundhistory.isLayoutRequested && h.rvfundhistory.childCount == 0 }
        refresh()
        // With no active network, both refreshes must still end with the spinner off.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        refresh()
    }

    @Test
    fun winningHistoryListsTheDeclaredWin() {
        // Two 10-point Single Digit bids, on 6 and on 3, are placed at 9:00; the result is
        // declared at 10:05.
        placeBid("Single Digit", "6", 10)
        placeBid("Single Digit", "3", 10)
        at(10, 5)
        StandIn.server.declareResult("1", "123", null) // open digit 6
        val w = Robolectric.buildActivity(WinningHistory::class.java).setup().get()
        StandIn.waitFor { w.rvfundhistory.adapter != null }
        val shown = rows(w.rvfundhistory)
        // Only the bid on the declared digit is listed, and its 10 points pay 95.
        assertEquals(1, shown.size)
        assertTrue(shown[0], shown[0].startsWith("Morning Star (Single Digit) 95 Points Digit: 6 -"))
    }
}
