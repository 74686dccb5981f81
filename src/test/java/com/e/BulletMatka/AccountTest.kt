/*
 * Robolectric tests of the account screens, run against StandIn's server. Each test resets that
 * server, then builds activities, types into fields, clicks views and follows the intents each
 * screen starts. Server replies arrive later on the main looper, so the tests poll with
 * StandIn.waitFor rather than asserting right after a click. Success is checked both in the
 * server's records and in the MyPrf shared preferences.
 */
package com.e.BulletMatka

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.goodiebag.pinview.Pinview
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Launch, sign up, log in with the PIN, forgot password and change password, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Read on each access, so they follow whatever StandIn.reset leaves in place. User "1" is the
     * account logged in with mobile 9999999999, password 12345 and PIN 1234.
     */
    private val server get() = StandIn.server
    private val demo get() = server.user("1")!!
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrf", Context.MODE_PRIVATE)

    @Before
    fun setUp() = StandIn.reset()

    /** Types into a field, which takes the focus (Robolectric keeps an activity's focus apart). */
    private fun type(a: Activity, id: Int, text: String) =
        a.findViewById<TextView>(id).also { shadowOf(a).setCurrentFocus(it) }.setText(text)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Waits for the screen [from] starts, checks it is [type], and returns its intent. */
    private fun started(from: Activity, type: Class<out Activity>): Intent {
        // A screen may start its next one only after a server reply, so this polls until an intent
        // is queued and then pops it; later calls see only the intents after it.
        StandIn.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
    }

    /**
     * Builds the next screen from the very intent that was started, so the extras the previous
     * screen passed reach it.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, started(from, type)).setup().get()

    private fun splash() = Robolectric.buildActivity(Splash::class.java).setup().get()

    @Test
    fun launchGoesToLoginMainOrPin() {
        // Splash chooses by stored state: with no user it opens login, with a signed-in user
        // MainActivity, and with the pinenter flag set SecurityPin carrying screen extra "1".
        started(splash(), login::class.java)
        StandIn.signIn(RuntimeEnvironment.getApplication(), demo)
        started(splash(), MainActivity::class.java)
        prefs.edit().putString("pinenter", "1").commit()
        assertEquals("1", started(splash(), SecurityPin::class.java).getStringExtra("screen"))
    }

    @Test
    fun signUpWithOtp() {
        val signup = next(Robolectric.buildActivity(login::class.java).setup().get()
            .also { click(it, R.id.signuptxt) }, Signup::class.java)
        type(signup, R.id.et_name, "New Player")
        type(signup, R.id.et_mail, "new@example.com")
        type(signup, R.id.et_number, "9876543210")
        type(signup, R.id.et_password, "secret1")
        type(signup, R.id.et_pin, "4321")
        click(signup, R.id.signup)
        val otp = next(signup, otpscreen::class.java)
        val pinview = otp.findViewById<Pinview>(R.id.pinview)
        shadowOf(otp).setCurrentFocus(pinview)
        // With the Pinview focused, setting all four digits triggers the check. 0000 is refused
        // with a toast, and no account exists until the right OTP is entered.
        pinview.value = "0000"
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        assertNull(server.userByMobile("9876543210"))
        // resend once the 30 s countdown is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val resend = otp.findViewById<TextView>(R.id.resendcode)
        assertEquals("Resend", resend.text.toString())
        val network = shadowOf(otp.getSystemService(ConnectivityManager::class.java))
        // The active network is kept so it can be restored after going offline.
        val online = otp.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null) // offline, resend says so
        resend.performClick()
        StandIn.waitFor { otp.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            ?.text?.toString() == "No Internet Connection" }
        network.setActiveNetworkInfo(online)
        resend.performClick()
        // The countdown text starting again shows the resend reached the server before the new OTP
        // is read.
        StandIn.waitFor { resend.text.startsWith("Resend OTP in") }
        // lastOtp returns the code the server issued for that number, so the test can enter the
        // right one.
        pinview.value = server.lastOtp("9876543210")!!
        started(otp, MainActivity::class.java)
        val user = server.userByMobile("9876543210")!!
        // The new account holds exactly what was typed at sign-up, and MyPrf gets its id.
        assertEquals(listOf("New Player", "new@example.com", "secret1", "4321"),
            listOf(user.name, user.email, user.password, user.pin))
        assertEquals(user.id, prefs.getString("user_id", null))
    }

    /**
     * Fills the login form and submits it without waiting; each caller decides which outcome to
     * wait for.
     */
    private fun logIn(mobile: String, password: String): login {
        val login = Robolectric.buildActivity(login::class.java).setup().get()
        type(login, R.id.et_username, mobile)
        type(login, R.id.et_password, password)
        click(login, R.id.loginbtn)
        return login
    }

    @Test
    fun logInWithPin() {
        // A correct password leads to SecurityPin, not straight to MainActivity; the user id and
        // the pinenter flag are set once PIN 1234 is accepted.
        val pin = next(logIn("9999999999", "12345"), SecurityPin::class.java)
        val pinview = pin.findViewById<Pinview>(R.id.pinview)
        pinview.value = "0000"
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(pin).peekNextStartedActivity())
        pinview.value = "1234"
        started(pin, MainActivity::class.java)
        assertEquals("1", prefs.getString("user_id", null))
        assertEquals("1", prefs.getString("pinenter", null))
    }

    @Test
    fun loginRefusesShortNumberAndWrongPassword() {
        val short = logIn("99999", "12345")
        // A 5-digit number is refused and idling the looper once is enough for its toast, whereas
        // the wrong-password case below must wait for the server's reply.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(short).peekNextStartedActivity())
        val wrong = logIn("9999999999", "54321")
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid login details" }
        assertNull(shadowOf(wrong).peekNextStartedActivity())
        assertNull(prefs.getString("user_id", null))
    }

    @Test
    fun forgotPasswordThenNewOneLogsIn() {
        // The v2 link leads to forgotpassword, then to an OTP screen, then to changepassword and
        // back to login. The new password is checked both in the server record and by logging in
        // with it.
        val forgot = next(Robolectric.buildActivity(login::class.java).setup().get()
            .also { click(it, R.id.v2) }, forgotpassword::class.java)
        type(forgot, R.id.et_forgot, "9999999999")
        click(forgot, R.id.gobtn)
        val otp = next(forgot, otpforgot::class.java)
        otp.findViewById<Pinview>(R.id.pinview).value = server.lastOtp("9999999999")!!
        val change = next(otp, changepassword::class.java)
        type(change, R.id.edtpassword, "newpass")
        type(change, R.id.edtconfirmpassword, "newpass")
        click(change, R.id.gobtn)
        started(change, login::class.java)
        assertEquals("newpass", demo.password)
        next(logIn("9999999999", "newpass"), SecurityPin::class.java)
    }

    @Test
    fun changePasswordFromDrawer() {
        StandIn.signIn(RuntimeEnvironment.getApplication(), demo)
        // MainActivity loads pictures through Picasso, whose provider is registered here with the
        // authority the app uses.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.e.BulletMatka.com.squareup.picasso")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        // Each call reopens the change screen from the drawer, so successive changes share one
        // login session.
        fun change(old: String, new: String): changepasswordinapp {
            click(main, R.id.tvchangepssword)
            val change = next(main, changepasswordinapp::class.java)
            type(change, R.id.edtoldpassword, old)
            type(change, R.id.edtpassword, new)
            type(change, R.id.edtconfirmpassword, new)
            click(change, R.id.gobtn)
            return change
        }
        change("wrong", "newpass")
        assertEquals("Old Password Not matching", ShadowToast.getTextOfLatestToast())
        change("12345", "newpass")
        StandIn.waitFor { demo.password == "newpass" }
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Password changed successfully" }
        change("12345", "again55") // the second change in the same login
        // After a change, the original 12345 no longer counts as the old password; only newpass
        // does.
        assertEquals("Old Password Not matching", ShadowToast.getTextOfLatestToast())
        change("newpass", "again55")
        StandIn.waitFor { demo.password == "again55" }
    }
}
