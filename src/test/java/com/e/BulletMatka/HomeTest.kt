/*
 * Robolectric tests of MainActivity for a signed-in user. They cover the dashboard's wallet, game
 * rows and results, the banner slider, pull to refresh, the drawer and contact links, logout, and
 * the server's maintenance, blocked and betting flags. Each test resets StandIn, fixes the server
 * clock to noon today and signs in user "1". Rows are read by laying the RecyclerView out at a
 * fixed size, and replies are awaited by polling because they arrive on the main looper.
 */
package com.e.BulletMatka

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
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
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = StandIn.server
    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyPrf", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        StandIn.reset()
        // A fixed clock keeps the set of open games the same whenever the tests run.
        server.clock = { LocalDate.now().atTime(12, 0) } // Morning Star closed, the others open
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.e.BulletMatka.com.squareup.picasso")
        StandIn.signIn(ApplicationProvider.getApplicationContext(), server.user("1")!!)
    }

    /** MainActivity as a signed-in user sees it, once the dashboard has loaded. */
    private fun home(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting also ends if the activity finishes, as it does when the server reports a blocked
        // user.
        StandIn.waitFor { a.recyclerView.adapter != null || a.isFinishing }
        return a
    }

    private fun row(a: MainActivity, i: Int): View {
        // An explicit measure and layout at 1080 by 4000 px makes the RecyclerView bind its rows
        // so the holder can be found. A row outside the laid-out area would give null and fail the
        // !!.
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        a.recyclerView.layout(0, 0, 1080, 4000)
        return a.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Joins the ten digit cells from left to right, so a row with a result reads like 123-65-456
     * and one without reads XXX-XX-XXX.
     */
    private fun digits(row: View) = listOf(R.id.tvstar, R.id.tvstar1, R.id.tvstar2, R.id.tvstar3, R.id.tvstar4,
        R.id.tvstar5, R.id.tvstar6, R.id.tvstar7, R.id.tvstar8, R.id.tvstar9)
        .joinToString("") { row.findViewById<TextView>(it).text }

    private fun started(a: MainActivity) = shadowOf(a).nextStartedActivity

    @Test
    fun dashboardShowsWalletGamesResultsAndOpensAnOpenGame() {
        // Declares game 1's two panas. The 65 shown between them matches each pana's digit sum mod
        // 10 (6, and 15 giving 5).
        server.declareResult("1", "123", "456")
        val a = home()
        assertEquals("1000", a.findViewById<TextView>(R.id.tvbalance).text.toString())
        // The server lists four games; row 0 is the closed one carrying the result, and row 1 is
        // an open game with none yet.
        assertEquals(4, a.recyclerView.adapter!!.itemCount)
        val closed = row(a, 0)
        assertEquals("Morning Star", closed.findViewById<TextView>(R.id.tvtitle).text.toString())
        assertEquals("123-65-456", digits(closed))
        assertEquals("XXX-XX-XXX", digits(row(a, 1)))

        closed.findViewById<View>(R.id.playrelay).performClick()
        assertNull(started(a)) // a closed game only shakes
        row(a, 1).findViewById<View>(R.id.playrelay).performClick()
        val games = started(a)
        assertEquals(Games::class.java.name, games.component!!.className)
        assertEquals("2", games.getStringExtra("id"))

        // the banner slider shows the stand-in's first image
        val slide = a.findViewById<ViewGroup>(R.id.banner_slider).getChildAt(0) as ImageView
        // Picasso decodes off the main thread and delivers on the main looper, so this alternates
        // idling the looper and sleeping, for up to 100 rounds, until the slide has a drawable.
        repeat(100) { if (slide.drawable == null) { shadowOf(a.mainLooper).idleFor(Duration.ofMillis(250)); Thread.sleep(20) } }
        assertTrue(slide.drawable != null)

        // pull to refresh reloads the dashboard without doubling the rows
        server.user("1")!!.balance = 700
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        StandIn.pull(swipe)
        StandIn.waitFor { a.findViewById<TextView>(R.id.tvbalance).text.toString() == "700" }
        // The new balance shows the refresh reached the server; the unchanged count shows the rows
        // were replaced rather than appended.
        assertEquals(4, a.recyclerView.adapter!!.itemCount)

        // a server error is reported and the progress dialog goes away
        AppUtils.baseUrl = server.baseUrl + "x/"
        StandIn.pull(swipe)
        StandIn.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Server has encountered") == true }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndLogoutClearsTheUser() {
        // before the dashboard answers, rate opens the link stored by an earlier answer
        prefs.edit().putString("app_link", "https://example.com/stored").commit()
        // With calls failing, the rate link can only come from the stored app_link preference.
        AppUtils.baseUrl = server.baseUrl + "x/"
        val early = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        early.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.tvratespp).performClick()
        assertEquals("https://example.com/stored", started(early).dataString)
        AppUtils.baseUrl = server.baseUrl

        val a = home()
        a.drawerLayout.openDrawer(GravityCompat.START, false)
        val nav = a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Demo Player", nav.findViewById<TextView>(R.id.tvname).text.toString())
        val screens = mapOf(R.id.tvmyprofile to Profile::class.java, R.id.walletll to Wallet::class.java,
            R.id.winhistoryll to WinningHistory::class.java, R.id.tvHistory to Bidhistory::class.java,
            R.id.tvrates to Gamerates::class.java, R.id.tvplay to howtoplay::class.java,
            R.id.lvcontactus to contactus::class.java, R.id.tvchangepssword to changepasswordinapp::class.java)
        // Each click must start its own screen; one click that starts nothing leaves a null intent
        // and fails the test.
        for ((id, screen) in screens) {
            nav.findViewById<View>(id).performClick()
            assertEquals(screen.name, started(a).component!!.className)
        }

        nav.findViewById<View>(R.id.tvshare).performClick()
        started(a).let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Play with us"))
        }
        nav.findViewById<View>(R.id.tvratespp).performClick()
        // Once the dashboard has answered, rate opens the app address the server sent instead of
        // the stored one.
        assertEquals("https://example.com/app", started(a).dataString)
        a.findViewById<View>(R.id.lvwhatsapp).performClick()
        // The chat and dial links both use the support number the server reports.
        assertEquals("https://api.whatsapp.com/send?phone=${server.supportMobile()}", started(a).dataString)
        a.findViewById<View>(R.id.lvcallme).performClick()
        started(a).let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:${server.supportMobile()}", it.dataString)
        }

        nav.findViewById<View>(R.id.tvlogout).performClick()
        // Logout asks for confirmation; pressing yes removes the stored user id, opens login and
        // finishes the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        assertEquals(login::class.java.name, started(a).component!!.className)
        assertTrue(a.isFinishing)
        assertNull(prefs.getString("user_id", null))
    }

    @Test
    fun serverFlagsMaintenanceBlockedAndBettingOff() {
        server.flags.maintenance = true
        var a = home()
        // Under maintenance the dashboard opens maintenancescreen, which is built from that intent
        // and shows the server's message.
        val intent = started(a)
        assertEquals(maintenancescreen::class.java.name, intent.component!!.className)
        val m = Robolectric.buildActivity(maintenancescreen::class.java, intent).setup().get()
        assertEquals("The app is under maintenance. Please come back later.", m.findViewById<TextView>(R.id.msg).text.toString())
        server.flags.maintenance = false

        server.user("1")!!.blocked = true
        a = home()
        // A blocked user is signed out: the activity finishes, login starts and the user id is
        // removed. Signing in again sets up the next case.
        StandIn.waitFor { a.isFinishing }
        assertEquals(login::class.java.name, started(a).component!!.className)
        assertNull(prefs.getString("user_id", null))
        server.user("1")!!.blocked = false
        StandIn.signIn(a, server.user("1")!!)

        // With betting off, the balance, wallet and starline views and the wallet, history and
        // rates drawer entries are hidden, and an open game no longer starts Games.
        server.flags.betting = false
        a = home()
        for (id in listOf(R.id.tvbalance, R.id.walletimage, R.id.btnstarline))
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)
        val nav = a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        for (id in listOf(R.id.walletll, R.id.winhistoryll, R.id.tvHistory, R.id.tvrates))
            assertEquals(View.GONE, nav.findViewById<View>(id).visibility)
        row(a, 1).findViewById<View>(R.id.playrelay).performClick()
        assertNull(started(a))
    }
}
