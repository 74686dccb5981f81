/*
 * Checks a one-time code typed into a PIN view during password recovery, and opens the
 * password-change screen when it matches. Accepted codes live in validOtps: the code from the
 * launching intent plus every code returned by a successful resend request. A match saves the
 * mobile number to the "MyPrf" preferences and moves on. A miss vibrates, shakes the PIN view and
 * shows a toast. The resend link stays disabled during a 30-second countdown that restarts after
 * each successful resend, and onDestroy cancels the timer cTimer refers to.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.goodiebag.pinview.Pinview
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class otpforgot : AppCompatActivity()
{
    private lateinit var pDialog:ProgressDialog
    /**
     * Resending adds to this set rather than replacing its contents, so a code issued earlier in
     * the session is still accepted.
     */
    internal var validOtps: MutableSet<String> = HashSet()
    private var mobilenumber:String=""
    internal var password=""
    internal var name: String? =""

    lateinit var resendcode: TextView
    /**
     * Holds the most recently started countdown so that onDestroy can cancel it.
     */
    internal var cTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpforgot)
        // The dialog is created once and hidden at once. apiresendotp shows it, and every branch
        // of the request dismisses it.
        pDialog= Progressbar.progressDialog(this)
        pDialog.dismiss()

        // Both extras are required. The !! throws a NullPointerException if the caller did not
        // pass "mobile" and "otp".
        mobilenumber= intent.getStringExtra("mobile")!!
        validOtps.add(intent.getStringExtra("otp")!!)

        // Goes back to login and finishes this screen. Because Back is ignored, this and a valid
        // code are the only ways out.
        findViewById<Button>(R.id.gobtn).setOnClickListener {
            val intent=Intent(this,login::class.java)
            startActivity(intent)
            finish()
        }

        resendcode=findViewById(R.id.resendcode)
        // 30 second countdown before the code can be resent
        cTimer = object : CountDownTimer(30000, 1000) {
            // Fires every 1000 ms. Integer division gives whole seconds, so 29500 ms left shows
            // 29, and the link stays disabled until onFinish.
            override fun onTick(millisUntilFinished: Long) {
                resendcode.isEnabled = false
                resendcode.text = "Resend OTP in ${millisUntilFinished / 1000} seconds"
            }

            override fun onFinish() {
                resendcode.isEnabled = true
                resendcode.text = "Resend"
            }
        }.start()

        val pinview = findViewById<Pinview>(R.id.pinview)
        pinview.setTextColor(resources.getColor(R.color.white))
        pinview.setPinViewEventListener(object : Pinview.PinViewEventListener {
            // Pinview calls this once every box is filled. The whole value must equal one stored
            // code exactly.
            override fun onDataEntered(pinview: Pinview, fromUser: Boolean) {

                val pinviewvalue=pinview.value
                Log.d("Tagg", pinviewvalue.toString())

                if(validOtps.contains(pinviewvalue))
                {

                    // Stores the number under "mobileno" so later screens can read it from MyPrf.
                    // apply writes the change asynchronously.
                    val sharedPreferences =getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("mobileno", mobilenumber)
                    editor.apply()
                    val intent= Intent(this@otpforgot,changepassword::class.java)
                    intent.putExtra("app_key","YOUR_APP_KEY")
                    intent.putExtra("mobile",mobilenumber)

                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so leaving changepassword
                    // does not return here. The next line swaps the default transition for a fade.
                    finish()
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout)


                }
                else
                {
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect exists only from API 26 (O). Older devices use
                    // vibrate(long), and both paths vibrate for 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(500)
                    }

                    val shakeanimation= AnimationUtils.loadAnimation(this@otpforgot,R.anim.shake)
                    pinview.startAnimation(shakeanimation)
                    Toast.makeText(this@otpforgot,"Invalid OTP",Toast.LENGTH_SHORT).show()

                }
            }
        })

        // Clicks only reach this while the link is enabled, which is after a countdown finishes.
        resendcode.setOnClickListener {
            apiresendotp(mobilenumber)

        }
    }

    /**
     * The empty body swallows the Back press.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        cTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Sends app_key and mobile through Retrofit's enqueue, which runs the request off the main
     * thread and calls back on it. A "true" status adds the returned otp to validOtps and restarts
     * the countdown; any other status shows the server's msg.
     */
    fun apiresendotp(mobilenumber: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val body = JsonObject()
            body.addProperty("app_key", AppUtils.getApiKey())
            body.addProperty("mobile", mobilenumber)
            val call = AppUtils.getService().apiresendotp(body)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // Assumes a successful response always has a body. getString throws a
                        // JSONException if "status", "otp" or "msg" is missing.
                        val json = response.body()!!.toString()
                        val jsonObject = JSONObject(json)
                        val status = jsonObject.getString("status")
                        // Android's getString converts a JSON boolean to its text, so both true
                        // and "true" match here.
                        if (status == "true") {
                            pDialog.dismiss()
                            validOtps.add(jsonObject.getString("otp"))

                            // restart the resend countdown
                            cTimer = object : CountDownTimer(30000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    resendcode.isEnabled = false
                                    resendcode.text = "Resend OTP in ${millisUntilFinished / 1000} seconds"
                                }

                                override fun onFinish() {
                                    resendcode.isEnabled = true
                                    resendcode.text = "Resend"
                                }
                            }.start()

                        } else {
                            pDialog.dismiss()
                            Toast.makeText(
                                this@otpforgot,
                                jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // For non-2xx replies, 500 gets its own message and every other code gets
                        // the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@otpforgot,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@otpforgot,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Covers requests that never produced an HTTP response, such as connection errors,
                // and shows the exception message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()

                    Toast.makeText(this@otpforgot, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // The dialog was never shown on this path, so this only keeps it hidden.
            pDialog.dismiss()
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }
}
