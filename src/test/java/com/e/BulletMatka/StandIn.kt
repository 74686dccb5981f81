/*
 * Holds one StandInServer for the whole test JVM, plus the helpers all tests share: resetting its
 * state, writing the signed-in user into preferences, firing a pull-to-refresh and running the
 * main looper until a condition holds. AppUtils.baseUrl is set when the server starts and on every
 * reset, so a test that points it elsewhere is undone by the next reset().
 */
package com.e.BulletMatka

import android.content.Context
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.e.trustmatka.networkcall.AppUtils
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.User

/** The server stand-in for tests: started once on a free loopback port, with AppUtils pointed at it. */
object StandIn {
    /**
     * The object is initialised on first use, so the server starts once and later tests reuse it.
     */
    val server: StandInServer = StandInServer().apply {
        start()
        AppUtils.baseUrl = baseUrl
    }

    /** Fresh server state from the seed. */
    fun reset() {
        server.reset()
        AppUtils.baseUrl = server.baseUrl
    }

    /** Stores in "MyPrf" what login stores after a successful login. */
    fun signIn(context: Context, user: User) {
        // commit() writes synchronously, so the preferences are in place before a screen is built.
        context.getSharedPreferences("MyPrf", Context.MODE_PRIVATE).edit()
            .putString("user_id", user.id)
            .putString("user_name", user.name)
            .putString("email", user.email)
            .putString("password", user.password)
            .putString("mobileno", user.mobile)
            .putString("whatappnumber", server.supportMobile())
            .putString("mobile", user.mobile)
            .putString("security_pin", user.pin)
            .commit()
    }

    /** Pulls to refresh: runs the listener the screen gave its SwipeRefreshLayout. */
    fun pull(swipe: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** Runs the main looper until the condition holds; fails the test after timeoutMs. */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        // The default 10000 ms gives 500 rounds. The 20 ms sleep gives work on other threads, such
        // as network callbacks, time to post to the main looper. One last idle and check follow
        // the loop.
        repeat((timeoutMs / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (!condition()) throw AssertionError("condition not met within $timeoutMs ms")
    }
}
