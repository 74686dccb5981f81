/*
 * Signs a user in with a mobile number and password. onCreate binds the form, reads any saved
 * user_id and mobile_no from the MyPrf preferences, and wires links to sign-up and password
 * recovery. It also focuses the mobile field and validates input on the login button before
 * calling apiuserlogin. That method posts app_key, mobile and password, and on a true status
 * writes the returned account fields into MyPrf and opens SecurityPin with screen set to "1".
 * Every failure shows a message and leaves the user on this screen, and the progress dialog is
 * dismissed on every outcome path.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class login : AppCompatActivity() {

    /**
     * A RelativeLayout used as the clickable login button.
     */
    private lateinit var loginbtn: RelativeLayout
    private lateinit var signup: TextView
    private lateinit var forgotpasswd: TextView
    private lateinit var et_username: EditText
    private lateinit var et_password: EditText

    private var userid: String? = ""
    private var mobile_no: String? = ""

    private lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        et_username = findViewById(R.id.et_username)
        et_password = findViewById(R.id.et_password)
        loginbtn = findViewById(R.id.loginbtn)
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        // Both values are null when nothing has been saved under these keys yet.
        val prf = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid = prf.getString("user_id", null)
        mobile_no = prf.getString("mobile_no", null)

        signup = findViewById(R.id.signuptxt)
        signup.setOnClickListener {

            val intent = Intent(this@login, Signup::class.java)
            startActivity(intent)

        }
        forgotpasswd = findViewById(R.id.v2)
        forgotpasswd.setOnClickListener {

            val intent = Intent(this@login, forgotpassword::class.java)
            startActivity(intent)

        }

        // SHOW_IMPLICIT only requests the keyboard for the focused field; the system may decline
        // to show it.
        et_username.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            et_username,
            InputMethodManager.SHOW_IMPLICIT
        )


        // Checks run in order and stop at the first failure: empty mobile, mobile under 10
        // characters, empty password, password under 5 characters. For the mobile "98765" the
        // second check fires. For "9876543210" with the password "abc" the fourth check fires.
        // Only lengths are tested, not whether the characters are digits.
        loginbtn.setOnClickListener {
            if (et_username.text.length == 0) {
                Toast.makeText(this@login, "Please Enter Mobile Number", Toast.LENGTH_SHORT)
                    .show()
            } else if (et_username.text.length < 10) {
                Toast.makeText(
                    this@login,
                    "Please enter a valid phone number",
                    Toast.LENGTH_SHORT
                )
                    .show()

            } else if (et_password.text.length == 0) {

                Toast.makeText(
                    this@login,
                    "Please enter a valid password",
                    Toast.LENGTH_SHORT
                ).show()

            } else if (et_password.text.length < 5) {
                Toast.makeText(
                    this@login,
                    "New password must be of atleast 5 characters length",
                    Toast.LENGTH_SHORT
                ).show()

            } else {
                // The lengths were checked on the untrimmed text, so surrounding spaces counted
                // toward the minimums even though the trimmed values are what is sent.
                val username = et_username.text.toString().trim()
                val password = et_password.text.toString().trim()
                apiuserlogin(username, password)
            }
        }

    }

    /**
     * Posts the credentials once per tap; without a network it shows a toast and makes no request.
     */
    private fun apiuserlogin(mobile: String, password: String) {

        if (AppUtils.isNetworkAvailable(this@login)) {
            pDialog.show()
            val internalObject = JsonObject()

            internalObject.addProperty("app_key", AppUtils.getApiKey())
            internalObject.addProperty("mobile", mobile)
            internalObject.addProperty("password", password)

            AppUtils.getService().apiuserlogin(internalObject)
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>,
                    ) {

                        if (response.isSuccessful) {
                            Log.e("responselogin", response.toString())
                            val json = response.body()!!.toString()
                            val res = JSONObject(json)
                            // true.toString() is "true", and getString also yields "true" for a
                            // JSON boolean, so either form of the status passes.
                            if (res.getString("status").equals(true.toString())) {
                                pDialog.dismiss()

                                // Each getString below throws JSONException if its key is absent.
                                // In that case apply is never reached and none of these values are
                                // saved.
                                val prf = getSharedPreferences("MyPrf", MODE_PRIVATE)
                                var editor = prf.edit()
                                editor.putString("user_id", res.getString("user_id"))
                                editor.putString("user_name", res.getString("user_name"))
                                editor.putString("email", res.getString("email"))
                                editor.putString("password", password)
                                // mobileno holds the number the user typed, while whatappnumber
                                // and mobile come from the response's mobile_no and mobile fields.
                                editor.putString("mobileno", mobile)
                                editor.putString("whatappnumber", res.getString("mobile_no"))
                                editor.putString("mobile", res.getString("mobile"))
                                editor.putString("security_pin", res.getString("security_pin"))
                                editor.apply()
                                editor.commit()

                                // finish is not called, so this activity stays on the back stack
                                // beneath SecurityPin.
                                val intent = Intent(this@login, SecurityPin::class.java)
                                intent.putExtra("paymentmethod","")
                                intent.putExtra("point","")
                                intent.putExtra("note","")
                                intent.putExtra("screen","1")
                                startActivity(intent)

                            } else {
                                pDialog.dismiss()
                                // Every status other than true gets this same message, and no text
                                // from the response is shown.
                                Toast.makeText(this@login, "Invalid login details", Toast.LENGTH_SHORT)
                                    .show()
                            }

                        } else {
                            pDialog.dismiss()
                            // HTTP 500 gets its own message; every other non-2xx code gets the
                            // generic one.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@login,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@login,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Network-level failures land here, with the Throwable's message shown as it
                    // is.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@login, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // Dismissing here keeps the dialog closed even though it was never shown on this path.
            pDialog.dismiss()
            Toast.makeText(this@login, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }
}
