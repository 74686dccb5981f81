/*
 * Guards two flows with a PIN compared against the security_pin kept in shared preferences.
 * onCreate reads the user, the stored PIN and the extras, then waits for the Pinview to report a
 * finished entry. A match on screen "1" records pinenter and moves on to MainActivity. A match on
 * any other screen, including a missing extra, sends the withdrawal and closes on a successful
 * reply. A mismatch vibrates, shakes the view and shows a toast, leaving the screen open for
 * another try.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.goodiebag.pinview.Pinview
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Checks the entered PIN against the stored security_pin. Screen "1" opens MainActivity; screen "2"
 * posts the withdrawal that Withdrawfund leaves to it.
 */
class SecurityPin : AppCompatActivity() {
    /**
     * Dismissed as soon as it is built, then shown only while the withdrawal request is running.
     * Every path of that request dismisses it.
     */
    private lateinit var pDialog: ProgressDialog
    private lateinit var mainrelay: RelativeLayout
    private var userid: String? = ""
    /**
     * Read once in onCreate, so a PIN saved later is seen only when this screen starts again.
     */
    private var securitypin: String? = ""
    private var paymentmethod: String? = ""
    /**
     * Sent as request_amount through toString(), which turns a missing extra into the text "null".
     */
    private var point: String? = ""
    private var screen: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_securitypin)
        mainrelay = findViewById(R.id.mainrelay)
        pDialog = Progressbar.progressDialog(this)
        // Dismissed at once so no progress shows before a request begins.
        pDialog.dismiss()

        val prf = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = prf.getString("user_id", null)
        securitypin = prf.getString("security_pin", null)
        paymentmethod = intent.getStringExtra("paymentmethod")
        point = intent.getStringExtra("point")
        screen = intent.getStringExtra("screen")

        val pinview = findViewById<Pinview>(R.id.pinview)
        pinview.setTextColor(resources.getColor(R.color.white))
        pinview.setPinViewEventListener(object : Pinview.PinViewEventListener {
            override fun onDataEntered(pinview: Pinview, fromUser: Boolean) {
                // The whole entered value is compared as a string with the stored PIN.
                if (pinview.value == securitypin) {
                    if (screen == "1") {
                        val editor = getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
                        // pinenter is saved before MainActivity starts, in the same preference
                        // file that holds the PIN.
                        editor.putString("pinenter", "1")
                        editor.apply()
                        startActivity(Intent(this@SecurityPin, MainActivity::class.java))
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        // Finishing removes this screen from the back stack, so Back from
                        // MainActivity doesn't return to it.
                        finish()
                    } else {
                        // The else branch runs for every screen value other than "1", including
                        // null.
                        apiuserwithdrawfundrequest(point.toString())
                    }
                } else {
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect needs API 26 or later, so older devices use the millisecond
                    // call. Both paths buzz for 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(500)
                    }
                    // The view stays on screen for another attempt, and there is no limit on
                    // retries.
                    pinview.startAnimation(AnimationUtils.loadAnimation(this@SecurityPin, R.anim.shake))
                    Toast.makeText(this@SecurityPin, "Invalid PIN", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Sends the amount, user and payment method. Any successful HTTP reply shows the msg field and
     * closes the screen, whatever that msg says.
     */
    fun apiuserwithdrawfundrequest(amount: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("request_amount", amount)
            params.addProperty("user_id", userid)
            params.addProperty("payment_method", paymentmethod)
            AppUtils.service.apiuserwithdrawfundrequest(params).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@SecurityPin, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    pDialog.dismiss()
                    if (response.isSuccessful) {
                        val mainObject = JSONObject(response.body()!!.toString())
                        Toast.makeText(this@SecurityPin, mainObject.getString("msg"), Toast.LENGTH_SHORT).show()
                        finish()
                    } else if (response.code() == 500) {
                        Toast.makeText(this@SecurityPin, "Internal server error", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@SecurityPin, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        } else {
            // Dismissed here as well, so the dialog is never left visible on the offline path.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
