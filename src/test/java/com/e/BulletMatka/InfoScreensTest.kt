/*
 * Robolectric tests of the information screens, run against StandIn's server. They cover profile
 * view and edit, contact details and their intents, how-to-play content, game rates, the chart and
 * receipt web views, and the success screen. Each test resets the server and signs in user "1",
 * then polls with StandIn.waitFor until the screen shows the server's data.
 */
package com.e.BulletMatka

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.e.trustmatka.networkcall.AppUtils
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    private val server = StandIn.server
    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        StandIn.reset()
        StandIn.signIn(app, server.user("1")!!)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Snackbars attach to the window's decor view, so the text is looked up there by Material's
     * snackbar_text id; null means no snackbar is shown.
     */
    private fun snackbar(a: Activity) =
        a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun profileLoadsAndSavesAnEdit() {
        val a = Robolectric.buildActivity(Profile::class.java).setup().get()
        StandIn.waitFor { text(a, R.id.edtname) == "Demo Player" }
        assertEquals("9999999999", text(a, R.id.edtphone1))
        assertEquals("demo@example.com", text(a, R.id.edtemail))
        assertEquals("1000", text(a, R.id.tvwallet))

        // Edit enables the fields; a finished save disables them again, and that is what the later
        // wait uses to detect the save.
        a.findViewById<View>(R.id.edit).performClick()
        val name = a.findViewById<EditText>(R.id.edtname)
        name.setText("Al")
        a.findViewById<View>(R.id.btnnext).performClick()
        // A two-letter name is refused with a snackbar, and the server keeps the old name.
        StandIn.waitFor { snackbar(a) == "Name must be of atleast 3 characters length" }
        assertEquals("Demo Player", server.user("1")!!.name)

        name.setText("Alice Player")
        a.findViewById<EditText>(R.id.edtemail).setText("alice@example.com")
        a.findViewById<View>(R.id.btnnext).performClick()
        StandIn.waitFor { server.user("1")!!.name == "Alice Player" && !name.isEnabled }
        assertEquals("alice@example.com", server.user("1")!!.email)
        // A saved edit updates user_name in MyPrf as well as the server's name and email.
        assertEquals("Alice Player", app.getSharedPreferences("MyPrf", Context.MODE_PRIVATE).getString("user_name", null))
    }

    @Test
    fun contactUsShowsTheServersDetailsAndTapsSendIntents() {
        // The mobile row starts ACTION_CALL, which needs CALL_PHONE, so the permission is granted
        // up front.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CALL_PHONE)
        val a = Robolectric.buildActivity(contactus::class.java).setup().get()
        StandIn.waitFor { text(a, R.id.tvmobile) == "9000000001" }
        assertEquals("9000000002", text(a, R.id.tvmobile2))
        assertEquals("9000000003", text(a, R.id.tvwhatappnuber))
        assertEquals("support@example.com", text(a, R.id.tvemail))
        assertEquals("help@example.com", text(a, R.id.tvemail2))

        a.findViewById<View>(R.id.rlmobile1).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(Intent.ACTION_CALL, it.action)
            assertEquals("tel:9000000001", it.dataString)
        }
        a.findViewById<View>(R.id.rlemail1).performClick()
        // The email row starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        val mail = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        a.findViewById<View>(R.id.rlwhatapp).performClick()
        // The chat row passes the number, with a fixed suffix, as a jid extra.
        assertEquals("9000000003@s.whatsapp.net", shadowOf(a).nextStartedActivity.getStringExtra("jid"))
        a.findViewById<View>(R.id.imgyoutube).performClick()
        assertEquals("https://example.com/youtube", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun howToPlayShowsTheServersTextAndVideoLink() {
        AppUtils.baseUrl = server.baseUrl + "x/" // the content fails to load: the link button opens nothing
        val failed = Robolectric.buildActivity(howtoplay::class.java).setup().get()
        // Any toast marks the failed load as reported before the link is tried.
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() != null }
        failed.findViewById<View>(R.id.tvlink).performClick()
        assertNull(shadowOf(failed).nextStartedActivity)
        AppUtils.baseUrl = server.baseUrl

        val a = Robolectric.buildActivity(howtoplay::class.java).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.tvjobcontent1))
        // The WebView receives the server's HTML through loadDataWithBaseURL, and the shadow
        // records it once the reply arrives.
        StandIn.waitFor { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.startsWith("<h3>How to play</h3>"))
        a.findViewById<View>(R.id.tvlink).performClick()
        assertEquals("https://example.com/how-to-play", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun gameRatesShowTheServersRates() {
        val a = Robolectric.buildActivity(Gamerates::class.java).setup().get()
        // Each rate shows two server values joined by " - "; only the first is awaited, so the
        // others must be filled by the same update.
        StandIn.waitFor { text(a, R.id.tvsinglevalue) == "10 - 95" }
        assertEquals("10 - 950", text(a, R.id.tvjodivalue))
        assertEquals("10 - 7000", text(a, R.id.tvtriplepana))
        assertEquals("10 - 100000", text(a, R.id.tvfullsangam))
    }

    @Test
    fun webviewsLoadTheGivenAddress() {
        // home chart icon > webview
        server.clock = { LocalDate.now().atTime(12, 0) }
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.e.BulletMatka.com.squareup.picasso")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.waitFor { home.recyclerView.adapter != null }
        // Measuring and laying out binds row 0, so its chart icon can be clicked.
        home.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        home.recyclerView.layout(0, 0, 1080, 4000)
        home.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvcalender).performClick()
        val chart = Robolectric.buildActivity(webview::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The chart screen loads the server's chart path for the first row's game id, 1.
        assertEquals(server.baseUrl + "chart/1", shadowOf(chart.webView).lastLoadedUrl)

        val starline = server.baseUrl + "chart/starline"
        // The starline and withdraw-receipt web views take their address from the starlinechart
        // and charturl extras and load it unchanged.
        val s = Robolectric.buildActivity(webviewstarline::class.java,
            Intent(app, webviewstarline::class.java).putExtra("starlinechart", starline)).setup().get()
        assertEquals(starline, shadowOf(s.webView).lastLoadedUrl)
        val receipt = server.baseUrl + "receipt/1001"
        val w = Robolectric.buildActivity(webviewwithdrawfunds::class.java,
            Intent(app, webviewwithdrawfunds::class.java).putExtra("charturl", receipt)).setup().get()
        assertEquals(receipt, shadowOf(w.webView).lastLoadedUrl)
    }

    @Test
    fun successScreenButtonClosesIt() {
        val a = Robolectric.buildActivity(successscreen::class.java).setup().get()
        a.findViewById<View>(R.id.playagainbtn).performClick()
        // The play-again button finishes the screen.
        assertTrue(a.isFinishing)
    }
}
