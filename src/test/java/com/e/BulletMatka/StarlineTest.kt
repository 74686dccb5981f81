/*
 * Tests the starline screens against the StandIn server, with the clock fixed two days back at
 * 11:00. It covers the game list with rates and results, the bid screen's checks and wallet
 * arithmetic, submission, and the bid and win histories filtered by date. Screens are followed by
 * consuming each recorded intent and building its activity, and lists are read only once laid out.
 * Failing requests come from pointing AppUtils.baseUrl at a path answered with 404, or at a small
 * JDK HttpServer that answers with a failure status.
 */
package com.e.BulletMatka

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.e.BulletMatka.Adapters.starlinebidhistoryadapter
import com.e.BulletMatka.Models.BidHistoryModel
import com.e.trustmatka.networkcall.AppUtils
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.LocalTime

/** Jobs 10 and 13: starline games and bids, starline bid and win history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1280dp") // room for every starline row
class StarlineTest {
    private val server = StandIn.server
    // Two days back, 11:00: game 101 (10:00) is closed, 102 (12:00) takes bids; history opens on today.
    private val day = LocalDate.now().minusDays(2)

    @Before
    fun setUp() {
        StandIn.reset()
        // Every server call sees this same instant, so bids placed in these tests are dated day,
        // not today.
        server.clock = { day.atTime(LocalTime.of(11, 0)) }
        StandIn.signIn(ApplicationProvider.getApplicationContext(), server.user("1")!!)
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Consumes the recorded intent, checks that it names cls, and builds that activity with it
        // so its extras reach the new screen.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun rows(a: Activity, id: Int): RecyclerView {
        val rv = a.findViewById<RecyclerView>(id)
        // Waits until rows are laid out and not only set: an adapter present, no pending layout
        // and at least one child.
        StandIn.waitFor { rv.adapter != null && !rv.isLayoutRequested && rv.childCount > 0 }
        return rv
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Gives the string "null" when no Snackbar is shown, since toString on a null text yields
     * that.
     */
    private fun snack(a: Activity) =
        a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    private fun starline() =
        Robolectric.buildActivity(starline::class.java, Intent(ApplicationProvider.getApplicationContext(), starline::class.java))
            .setup().get()

    @Test
    fun starlineGamesAndBid() {
        // Only game 101 gets a result before the list loads.
        server.declareResult("101", "123", null, starline = true)
        val home = starline()
        val games = rows(home, R.id.rcvtransaction)
        assertEquals(6, games.adapter!!.itemCount)
        assertEquals("10 - 100", text(home.window.decorView, R.id.tvsinglevalue))
        assertEquals("10 - 10000", text(home.window.decorView, R.id.tvtriplepana))
        val closed = games.getChildAt(0)
        assertEquals("Starline 10:00 AM", text(closed, R.id.tv1))
        // The five result views, joined without a separator, read as the declared pana, a dash and
        // its digit.
        assertEquals("123-6", listOf(R.id.tvstar, R.id.tvstar1, R.id.tvstar2, R.id.tvstar3, R.id.tvstar4).joinToString("") { text(closed, it) })
        assertEquals("Betting is Closed for Today", text(closed, R.id.msgtext))
        // Tapping a closed game starts nothing.
        closed.findViewById<View>(R.id.playrelay).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        home.findViewById<View>(R.id.chartimgwhite).performClick()
        // The chart button passes the chart URL, built on the server's base URL, as an extra.
        assertEquals(server.baseUrl + "chart/starline", shadowOf(home).nextStartedActivity.getStringExtra("starlinechart"))

        val open = games.getChildAt(1)
        assertEquals("Betting is Running Now", text(open, R.id.msgtext))
        // The open game leads to starlinegames, whose Single Digit tile starts gamebidstarline
        // once looper work has run.
        open.findViewById<View>(R.id.playrelay).performClick()
        val types = next(home, starlinegames::class.java)
        types.findViewById<View>(R.id.tvsingle).performClick()
        StandIn.waitFor { shadowOf(types).peekNextStartedActivity() != null }
        val bid = next(types, gamebidstarline::class.java)
        val wallet = bid.findViewById<TextView>(R.id.tvwallet)
        StandIn.waitFor { wallet.text.toString() == "1000" }
        assertEquals("Single Digit", text(bid.window.decorView, R.id.tvtite))

        fun add(digits: String, points: String) {
            bid.findViewById<TextView>(R.id.auto_complete_text_view).text = digits
            bid.findViewById<TextView>(R.id.edtcode).text = points
            bid.findViewById<View>(R.id.btnnext).performClick()
        }
        // A two-digit entry is refused, and no list adapter is set because nothing was listed.
        add("12", "50")
        StandIn.waitFor { snack(bid) == "Please enter valid digits" }
        assertNull(bid.findViewById<RecyclerView>(R.id.rvadd).adapter)
        add("5", "50")
        add("7", "20")
        // 1000 - 50 - 20 = 930. Removing the second row (digit 7) gives back 20, leaving 950.
        assertEquals("930", wallet.text.toString())
        val added = rows(bid, R.id.rvadd)
        assertEquals("7", text(added.getChildAt(1), R.id.tvdigits))
        added.getChildAt(1).findViewById<View>(R.id.closebid).performClick()
        assertEquals("950", wallet.text.toString())
        // text3 submits, and the confirm dialog sends the listed bids.
        bid.findViewById<View>(R.id.text3).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnconfirm).performClick()
        StandIn.waitFor { server.bids("1", starline = true).isNotEmpty() }

        val placed = server.bids("1", starline = true).single()
        // Only the 50-point row was sent, on game 102, the one taking bids at 11:00. The server
        // balance is 1000 - 50 = 950.
        assertEquals(listOf("102", "Single Digit", "5", 50L), listOf(placed.gameId, placed.pana, placed.digits, placed.points))
        assertEquals(950L, server.balance("1"))
        // The wallet is loaded again after the submit, and the next row is counted against it.
        StandIn.waitFor { bid.wallet_amt == "950" }
        add("3", "100")
        // 950 - 100 = 850.
        assertEquals("850", wallet.text.toString())

        // Add tapped before the wallet is known (here its request fails) is refused, not a crash.
        AppUtils.baseUrl = server.baseUrl + "x/"
        // A new screen is built from the same intent while every call returns 404. The wallet and
        // its limits never load, so Add is refused with limits of 0.
        val early = Robolectric.buildActivity(gamebidstarline::class.java, bid.intent).setup().get()
        early.findViewById<TextView>(R.id.auto_complete_text_view).text = "5"
        early.findViewById<TextView>(R.id.edtcode).text = "50"
        early.findViewById<View>(R.id.btnnext).performClick()
        StandIn.waitFor { snack(early) == "Minimum bid points 0 and Maximum bid points 0" }

        // A server that answers every call with a failure status: the games request shows its msg.
        val failing = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Port 0 picks a free port. The handler sends the same JSON with status 200 on every path,
        // so only the status field marks the failure.
        failing.createContext("/") { ex ->
            val b = """{"status":"false","msg":"No games today"}""".toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        failing.start()
        AppUtils.baseUrl = "http://localhost:${failing.address.port}/"
        try {
            val failed = starline()
            StandIn.waitFor { snack(failed) == "No games today" && failed.findViewById<RecyclerView>(R.id.rcvtransaction).adapter == null }
        } finally {
            // stop(0) in finally frees the port even when the wait fails.
            failing.stop(0)
        }
    }

    /** Picks a date in the screen's picker for the field [id], as a user does. */
    private fun pick(a: Activity, id: Int, date: LocalDate) {
        a.findViewById<View>(id).performClick()
        val d = ShadowDialog.getLatestDialog()
        // DatePicker months are zero-based, hence monthValue - 1.
        d.findViewById<DatePicker>(R.id.datePicker1).updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        d.findViewById<View>(R.id.btndatepicker).performClick()
    }

    @Test
    fun starlineBidAndWinHistory() {
        val body = """{"app_key":"${AppUtils.apiKey}","new_result":{"user_id":"1","gameid":"102","pana":"Single Digit",
            "result":[{"session":"Open","digits":"5","closedigits":"","points":"50"}]}}"""
        // The bid is submitted synchronously through the service while the clock is on day, so it
        // is dated two days back.
        AppUtils.service.apistarlinesubmitbid(JsonParser.parseString(body).asJsonObject).execute()
        val home = starline()

        home.findViewById<View>(R.id.bidhistorybutton).performClick()
        val bids = next(home, starlinebidhistory::class.java)
        val empty = bids.findViewById<View>(R.id.tvdata)
        // The list opens on today, so the empty view shows until the from-date goes back to day -
        // 1.
        StandIn.waitFor { empty.visibility == View.VISIBLE } // today alone holds no bid
        pick(bids, R.id.edtdob, day.minusDays(1))
        bids.findViewById<View>(R.id.btnnext).performClick()
        val bidRow = rows(bids, R.id.rvfundhistory).getChildAt(0)
        assertEquals("Starline 12:00 PM (Single Digit)", text(bidRow, R.id.tvnumber))
        assertEquals("Digit: 5", text(bidRow, R.id.tvdigit))
        assertEquals("50PTS.", text(bidRow, R.id.tvamount))
        assertEquals(View.GONE, empty.visibility)
        // A recycled row shows no bid id of the row it showed before.
        val a = starlinebidhistoryadapter(bids, arrayListOf(BidHistoryModel("Starline", "Single Pana", "", "140", "5", "50", "T1", "d"),
            BidHistoryModel("Starline", "Single Digit", "", "5", "", "50", "T2", "d")))
        // One holder is bound to the Single Pana row and then the Single Digit row; it must not
        // keep the first row's transaction id visible.
        val txid = a.onCreateViewHolder(bids.rvfundhistory, 0).also { a.onBindViewHolder(it, 0); a.onBindViewHolder(it, 1) }.tvtxid
        assertTrue(txid.visibility != View.VISIBLE || txid.text.isEmpty())

        server.declareResult("102", "140", null, starline = true) // open digit 5: 50 x 100 / 10
        home.findViewById<View>(R.id.winhistorybutton).performClick()
        val wins = next(home, starlinewinhistory::class.java)
        StandIn.waitFor { wins.findViewById<View>(R.id.tvdata).visibility == View.VISIBLE }
        pick(wins, R.id.edtdob, day)
        wins.findViewById<View>(R.id.btnnext).performClick()
        val winRow = rows(wins, R.id.rvfundhistory).getChildAt(0)
        assertEquals("Starline 12:00 PM (Single Digit)", text(winRow, R.id.tvtitle))
        // 50 x 100 / 10 = 500 points won, so the balance is 1000 - 50 + 500 = 1450.
        assertEquals("500 Points", text(winRow, R.id.tvamount))
        assertEquals(1450L, server.balance("1"))

        // A reload that brings nothing (here an HTTP error) takes the rows shown off both lists.
        AppUtils.baseUrl = server.baseUrl + "x/"
        // Under 404, each list's Next reload must leave it with no children.
        for (h in listOf(bids, wins)) {
            h.findViewById<View>(R.id.btnnext).performClick()
            val rv = h.findViewById<RecyclerView>(R.id.rvfundhistory)
            StandIn.waitFor { !rv.isLayoutRequested && rv.childCount == 0 }
        }
    }
}
