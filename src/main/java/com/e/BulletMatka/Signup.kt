/*
 * Runs the sign-up form: on tap it checks the entered fields in a fixed order and, if all pass and
 * the device is online, posts the mobile number to a check endpoint. A response whose status is
 * "true" stores the form values in the "MyPrf" preferences and opens otpscreen with the returned
 * OTP. Any other reply shows the server's message. The progress dialog is built in onCreate, so it
 * exists before checkmobilenumber can show it or hide it.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.BulletMatka.Models.signupmodel
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Signup : AppCompatActivity() {
    /**
     * The intent's "mobile" extra is read into this field first, but the "mobile_no" preference
     * read later in onCreate replaces it, and gives null when that key is unset.
     */
    var mobilenumber: String? = ""
    var player_id: String? = ""
    var userid : String? = ""
    lateinit var emailv: String
    private lateinit var et_name: EditText
    lateinit var et_mail: EditText
    private lateinit var et_password: EditText
    lateinit var et_pin: EditText
    private lateinit var et_number: EditText
    lateinit var buttonsignup: RelativeLayout
    lateinit var mainrelaysignup: RelativeLayout
    lateinit var pDialog: ProgressDialog
    lateinit var loginbtn: TextView
    lateinit var login:LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        mainrelaysignup = findViewById(R.id.mainrelaysignup)
        et_name = findViewById(R.id.et_name)
        et_mail = findViewById(R.id.et_mail)
        et_number = findViewById(R.id.et_number)
        et_password = findViewById(R.id.et_password)
        et_pin = findViewById(R.id.et_pin)
        buttonsignup = findViewById(R.id.signup)
        mobilenumber = intent.getStringExtra("mobile")
        // login opens Signup with no "password" extra: read as nullable, it gives "null", not a crash
        signupmodel.password = (intent.getStringExtra("password") as String?).toString()
        pDialog = Progressbar.progressDialog(this)
        // Dismissed at once, so nothing is on screen until checkmobilenumber calls show.
        pDialog.dismiss()
        login = findViewById(R.id.sign_in_layout)
        login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@Signup, com.e.BulletMatka.login::class.java)
                startActivity(intent)
                // Finishing means Back from login does not come back to this form.
                finish()
            }
        })

        // This is the same "MyPrf" file that Splash reads; a null user_id means no account is
        // stored.
        val preferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = preferences.getString("user_id", null)
        mobilenumber = preferences.getString("mobile_no", null)

        buttonsignup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The first check that fails shows its snackbar and stops, so only one message
                // appears per tap. For example, name "Al" (2 characters) gives the 3-character
                // message, and PIN "123" gives the valid-PIN message. Email is never checked.
                if (et_name.text.isEmpty()) {
                    Snackbar.make(mainrelaysignup, "Please enter your name", Snackbar.LENGTH_SHORT).show()
                }
                else if(et_name.text.length < 3){
                    Snackbar.make(mainrelaysignup, "Name must be of atleast 3 characters long" , Snackbar.LENGTH_SHORT).show()
                }
                else if (et_number.text.isEmpty()) {
                    Snackbar.make(mainrelaysignup, "Please enter mobile number", Snackbar.LENGTH_SHORT).show()
                }
                else if (et_number.text.length < 10 ) {
                    Snackbar.make(mainrelaysignup, "Please enter a valid phone number", Snackbar.LENGTH_SHORT).show()
                }
                else if (et_password.text.isEmpty()) {
                    Snackbar.make(mainrelaysignup, "Please enter password", Snackbar.LENGTH_SHORT).show()
                }
                else if(et_pin.text.isEmpty()){
                    Snackbar.make(mainrelaysignup, "Please Enter Security Pin", Snackbar.LENGTH_SHORT).show()
                }
                else if(et_pin.text.length<4){
                    Snackbar.make(mainrelaysignup, "Please Enter a valid Security pin", Snackbar.LENGTH_SHORT).show()
                }
                else {
                    // The number and password are trimmed here, and these trimmed values are what
                    // get stored later.
                    checkmobilenumber(et_number.text.toString().trim(), et_password.text.toString().trim())
                }
            }
        })
    }

    /**
     * Sends {"app_key", "mobile"} and routes the user according to the reply; the password is only
     * carried through to the preferences.
     */
    private fun checkmobilenumber(mobile: String, password: String ) {
        // When offline, no request is made and only the snackbar appears.
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val body = JsonObject()
            body.addProperty("app_key", AppUtils.apiKey)
            body.addProperty("mobile", mobile)
            Log.e("internalsignup", body.toString())
            // The call is asynchronous; Retrofit on Android delivers these callbacks on the main
            // thread, so they can touch views directly.
            AppUtils.service.apiforgetcheckmobile(body).enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        Log.e("ressssignup", response.toString())
                        val res = response.body()!!.toString()
                        // The body is re-parsed with org.json so that getString works. getString
                        // turns a JSON boolean true into "true", so either form passes the status
                        // check.
                        val jsonobj = JSONObject(res)
                        Log.e("reposness", response.body().toString())
                        if (jsonobj.getString("status") == "true") {
                            pDialog.dismiss()
                            val intent = Intent(this@Signup, otpscreen::class.java)
                            val loginPreferences = this@Signup.getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                            val editor = loginPreferences.edit()
                            // getString throws JSONException if the reply has no "otp" key.
                            intent.putExtra("otp", jsonobj.getString("otp"))
                            // Keep the signup details for the OTP screen
                            editor.putString("name",et_name.text.toString().trim())
                            editor.putString("email",et_mail.text.toString().trim())
                            editor.putString("mobileno",mobile)
                            editor.putString("password", password)
                            editor.putString("security", et_pin.text.toString().trim())
                            editor.apply()
                            editor.commit()
                            startActivity(intent)
                            // This activity is finished before the transition, so Back from the
                            // OTP screen skips the form.
                            finish()
                            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                        } else {

                            pDialog.dismiss()

                            // For a false status, the server's "msg" text is shown as-is.
                            Snackbar.make(mainrelaysignup, jsonobj.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }


                    } else {
                        pDialog.dismiss()
                        // A 500 gets a short message; every other unsuccessful code gets the
                        // generic one.
                        if (response.code() == 500){
                            Toast.makeText(this@Signup,
                                "Internal server error",
                                Toast.LENGTH_SHORT).show()
                        }
                        else Toast.makeText(
                            this@Signup,
                            "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                            Toast.LENGTH_SHORT
                        ).show()

                    }

                }

                // Called on network or conversion errors; the dialog is hidden before the
                // throwable's message is shown.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Signup, t.message, Toast.LENGTH_SHORT).show()
                }
            })

        }

        else{
            pDialog.dismiss()
            Snackbar.make(mainrelaysignup, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
