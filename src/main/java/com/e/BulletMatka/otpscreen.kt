/*
 * Runs the OTP step that finishes sign-up. onCreate loads the pending registration details from
 * the "MyPrf" preferences, seeds the accepted codes with the "otp" intent extra and starts a
 * 30-second countdown that keeps the resend link disabled. When the pin view is filled, the value
 * is checked against every code collected so far. A match posts the stored details to the
 * registration endpoint, and a mismatch vibrates, shakes the pin view and shows a toast. A resend
 * posts the mobile number, adds the returned code and restarts the countdown. A successful
 * registration saves the returned user fields and opens MainActivity.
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
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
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

class otpscreen : AppCompatActivity() {
    /**
     * Holds the latest resend countdown so onDestroy can cancel it; each successful resend
     * replaces the reference with a new timer.
     */
    internal var cTimer: CountDownTimer? = null
    private var loginbck: TextView? = null
    private lateinit var pDialog: ProgressDialog
    private var gobtn: Button? = null
    private lateinit var mainrelay: RelativeLayout
    /**
     * Every code issued to this screen: the intent code plus each resent one. Entries are only
     * added, never removed, so an earlier code still matches after a resend.
     */
    internal var validOtps: MutableSet<String> = HashSet()
    /**
     * These fields are loaded from preferences in onCreate and sent unchanged by apiregistration.
     */
    private var mobilenumber:String  = ""
    internal var password = ""
    internal var name : String? = ""
    private var email : String  = ""
    private var security : String  = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpscreen)

        loginbck = findViewById(R.id.lognbckbtn)

        // This control starts the login screen and finishes this one, and it is the only way out
        // because onBackPressed does nothing.
        loginbck!!.setOnClickListener {
            val intent = Intent(
                this@otpscreen,
                login::class.java
            )
            startActivity(intent)
            finish()
        }

        findViewById<View>(R.id.textviewverification)
        mainrelay = findViewById(R.id.mainrelay)
        resendcode = findViewById(R.id.resendcode)

        // The dialog is built once and kept hidden, so each network call can show it while its
        // request runs and dismiss it afterwards.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        // Reads values that an earlier screen saved. Every key except "name" is unwrapped with !!,
        // so onCreate throws a NullPointerException if any of them is absent.
        val sharedPrefs = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        name = sharedPrefs.getString("name", null)
        email = sharedPrefs.getString("email", null)!!
        mobilenumber = sharedPrefs.getString("mobileno", null)!!
        password = sharedPrefs.getString("password", null)!!
        security = sharedPrefs.getString("security", null)!!


        // Without the extra the set stays empty, and no entry can match until a resend succeeds.
        val otp = intent.getStringExtra("otp")
        if (otp != null) {
            validOtps.add(otp)
        }

        // Runs 30000 ms in 1000 ms ticks. Integer division truncates the remaining time, so 12500
        // ms left shows "Resend OTP in 12 seconds".
        cTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resendcode.isEnabled = false
                resendcode.text = "Resend OTP in " + (millisUntilFinished / 1000) + " seconds"
            }

            override fun onFinish() {

                resendcode.isEnabled = true
                resendcode.text = "Resend"
            }
        }.start()


        val pinview = findViewById(R.id.pinview) as Pinview
        pinview.setTextColor(resources.getColor(R.color.white))
        // onDataEntered fires once every pin box is filled, and it is the only place the entered
        // code is checked.
        pinview.setPinViewEventListener(object : Pinview.PinViewEventListener {
            override fun onDataEntered(pinview: Pinview, fromUser: Boolean) {
                val value = pinview.value
                // The match is an exact string comparison against the stored codes, so "0123" and
                // "123" count as different codes.
                val contains: Boolean? = value?.let { validOtps.contains(it) }
                if (contains!!) {
                    apiregistration()
                } else {
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // Vibrate for 500 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(500)
                    }
                    pinview.startAnimation(
                        AnimationUtils.loadAnimation(
                            this@otpscreen,
                            R.anim.shake
                        )
                    )
                    Toast.makeText(this@otpscreen, "Invalid OTP", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // A resend always uses the mobile number loaded from preferences, not any value typed on
        // this screen.
        resendcode.setOnClickListener { apiresendotp(mobilenumber) }
    }

    /**
     * Posts the app key and mobile number. On status "true" it adds the returned "otp" to
     * validOtps and starts a fresh 30-second countdown. Any other status shows the server's "msg".
     */
    fun apiresendotp(mobilenumber: String) {
        if (AppUtils.isNetworkAvailable(this@otpscreen)) {
            // The dialog is shown before the request is enqueued, and every branch of both
            // callbacks dismisses it.
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            jsonObject.addProperty("mobile", mobilenumber)

            val call: Call<JsonObject> = AppUtils.getService().apiresendotp(
                jsonObject
            )
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {

                        // The Gson body is re-serialized and parsed as an org.json JSONObject.
                        // getString throws JSONException if "status", "otp" or "msg" is missing.
                        val responseJson = JSONObject(response.body()!!.toString())
                        val status: String = responseJson.getString("status")
                        if (status == "true") {
                            pDialog.dismiss()
                            validOtps.add(responseJson.getString("otp"))
                            // The resend link is disabled again for another 30 seconds, counting
                            // down from a fresh start.
                            cTimer = object : CountDownTimer(30000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    resendcode.isEnabled = false
                                    resendcode.text =
                                        "Resend OTP in " + (millisUntilFinished / 1000) + " seconds"
                                }

                                override fun onFinish() {
                                    resendcode.isEnabled = true
                                    resendcode.text = "Resend"
                                }
                            }.start()
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, responseJson.getString("msg"), Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        pDialog.dismiss()
                        // For a non-2xx response, code 500 gets its own message and every other
                        // code gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@otpscreen,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@otpscreen,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Reached when no HTTP response arrives, for example a connection failure. The
                // throwable's message is shown as it stands.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(
                        this@otpscreen, t.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            // No request is sent when offline; dismissing the dialog here only covers a dialog
            // that is still showing.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends all six registration fields. On status "true" it stores the returned user fields,
     * opens MainActivity and finishes this screen.
     */
    fun apiregistration(){

        // The keyboard is hidden before the network check, so it closes on both the online and the
        // offline path.
        hideKeyboard()
        if (AppUtils.isNetworkAvailable(this@otpscreen)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            jsonObject.addProperty("mobile", mobilenumber)
            jsonObject.addProperty("password", password)
            jsonObject.addProperty("name", name)
            jsonObject.addProperty("email", email)
            jsonObject.addProperty("security_pin", security)

            val call: Call<JsonObject> = AppUtils.getService().apiregistration(
                jsonObject
            )
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        val responseJson = JSONObject(response.body()!!.toString())
                        val status: String = responseJson.getString("status")
                        if (status == "true") {
                            pDialog.dismiss()

                            // The keys written here ("mobile", "security_pin") differ from the
                            // ones read in onCreate ("mobileno", "security"), so both sets stay in
                            // the same file.
                            val editor = getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
                            editor.putString("user_id", responseJson.getString("user_id"))
                            editor.putString("user_name", responseJson.getString("user_name"))
                            editor.putString("mobile", responseJson.getString("mobile"))
                            editor.putString("email", responseJson.getString("email"))
                            editor.putString("security_pin", responseJson.getString("security_pin"))
                            editor.apply()
                            // apply queues an asynchronous write. The following commit writes
                            // synchronously and returns only after the values reach storage, which
                            // happens before MainActivity starts.
                            editor.commit()
                            val intent = Intent(
                                this@otpscreen,
                                MainActivity::class.java
                            )
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            // Finishing removes this screen from the back stack, so pressing back
                            // in MainActivity does not return to code entry.
                            finish()

                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, responseJson.getString("msg"), Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@otpscreen,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@otpscreen,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(
                        this@otpscreen, t.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Back presses are ignored here, so the login control is the only way to leave before
     * registering.
     */
    override fun onBackPressed() {
        //intentionally empty
    }

    override fun onDestroy() {
        // Cancelling the countdown stops later ticks from updating resendcode after the activity
        // is destroyed.
        cTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Assigned in onCreate before the first countdown starts; both countdown callbacks and the
     * resend listener depend on it being set.
     */
    lateinit var resendcode: TextView
    /**
     * Hides the soft keyboard using the window token of the focused view. The !! makes it throw
     * when no view has focus.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = currentFocus
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

}
