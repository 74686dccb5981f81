/*
 * Shows the splash layout for three seconds, then routes by the stored "MyPrf" state. A stored
 * user_id with pinenter "1" goes to SecurityPin, a stored user_id alone goes to MainActivity, and
 * no user_id goes to login. Each launch also resets "countdown" to "0". The pending routing is
 * cancelled if the activity is destroyed first.
 */
package com.e.BulletMatka

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Timer
import java.util.TimerTask

class Splash : AppCompatActivity() {
    lateinit var prefs: SharedPreferences
    var userid: String? = ""
    var mobile: String? = ""
    var pinenter: String? = ""
    var password: String? = ""
    var player_id: String? = ""
    /**
     * A single timer, scheduled once in onCreate and cancelled in onDestroy.
     */
    private val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        prefs = this.getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        player_id = prefs.getString("player_id", null)
        val editor = this.getSharedPreferences("MyPrf", Context.MODE_PRIVATE).edit()
        // Reset to "0" on every launch, before any routing happens.
        editor.putString("countdown", "0")
        editor.apply()
        editor.commit()
        val loginPreferences = this.getSharedPreferences("MyPrf",
            Context.MODE_PRIVATE)
        userid = loginPreferences.getString("user_id", null)
        pinenter = loginPreferences.getString("pinenter", null)

        // run fires on the Timer's own background thread after 3000 ms, not on the main thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                checkFirstRun()
            }
        }, 3000)
    }






    /**
     * Left empty so Back cannot close the splash before routing.
     */
    override fun onBackPressed() { }

    override fun onDestroy() {
        // This stops the scheduled task if the activity dies within the three seconds, so no
        // screen opens afterwards.
        timer.cancel()
        super.onDestroy()
    }


    fun checkFirstRun() {
        if (userid != null) {
            // A set PIN lock sends the user to the security pin screen first
            if (pinenter == "1") {
                val intent = Intent(this, SecurityPin::class.java)
                // SecurityPin gets empty payment, point and note extras, with screen "1" as the
                // only value set.
                intent.putExtra("paymentmethod", "")
                intent.putExtra("point", "")
                intent.putExtra("note", "")
                intent.putExtra("screen", "1")
                startActivity(intent)
                overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                finish()
            }
            else {
                val i = Intent(this, MainActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                finish()
            }
        }
        else {
                val i = Intent(this, login::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                finish()

        }
    }

}
