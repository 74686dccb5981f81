/*
 * Lets a user set a new password, checking the two entries on this screen and then sending them to
 * the server's forgot-password endpoint. The mobile number arrives as the "mobile" intent extra,
 * and the submit button runs checks that must all pass before apiforgotpassword is called. The
 * shared progress dialog is shown while the request runs and is dismissed on every outcome. When
 * the server reports success, the screen opens login and finishes itself.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.gson.JsonObject
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class changepassword : AppCompatActivity() {
    private lateinit var edtconfirmpassword :  ShowHidePasswordEditText
    private lateinit var edtpassword :  ShowHidePasswordEditText
    private lateinit var btnsubmit :  TextView
    private var userid: String? = ""
    lateinit var pDialog: ProgressDialog
    /**
     * Holds the "mobile" intent extra, which is sent as the "mobile" field of the request.
     */
    private var mobilenumber: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changepassword)
        // Built once here and dismissed at once, so it only shows between pDialog.show() in
        // apiforgotpassword and a later dismiss.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        edtconfirmpassword = findViewById(R.id.edtconfirmpassword)
        edtpassword = findViewById(R.id.edtpassword)
        btnsubmit = findViewById(R.id.gobtn)
        val prf = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid = prf.getString("user_id", null)
        mobilenumber = intent.getStringExtra("mobile")
        // Focuses the new-password field and asks for the soft keyboard, so typing can start
        // straight away.
        edtpassword.requestFocus()
        val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imgr.showSoftInput(edtpassword, InputMethodManager.SHOW_IMPLICIT)
        btnsubmit.setOnClickListener {
            hideKeyboard()
            // The checks run in order and stop at the first one that fails. For example, "abcd" is
            // not empty but has length 4, which is under 5, so only the length toast is shown.
            if (edtpassword.text.isEmpty()) {
                Toast.makeText(this,"Please enter your new password ",Toast.LENGTH_SHORT).show()
            }else if(edtpassword.length()<5){
                Toast.makeText(this,"New password must be of atleast 5 characters length",Toast.LENGTH_SHORT).show()
            }else if(edtconfirmpassword.text.isEmpty()){
                Toast.makeText(this,"Please enter your confirm password",Toast.LENGTH_SHORT).show()
            }else if(!edtpassword.text.toString().equals(edtconfirmpassword.text.toString())){
                Toast.makeText(this,"Password Not matching",Toast.LENGTH_SHORT).show()
            }else{
                // The length and match checks use the untrimmed text, but the value sent has
                // leading and trailing spaces trimmed.
                apiforgotpassword(mobilenumber!!, edtpassword.text.toString().trim())
            }
        }

    }

    /**
     * Hides the keyboard using the window token of whichever view currently has focus.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Sends app_key, mobile and new_pass as a JSON body. The response is handled on the Retrofit
     * callback, so this method returns before the result is known.
     */
    fun apiforgotpassword(mobilenumber: String, password: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val params: JsonObject = JsonObject()
            params.addProperty("app_key",AppUtils.apiKey)
            params.addProperty("mobile",mobilenumber)
            params.addProperty("new_pass",password)
            val call: Call<JsonObject> = AppUtils.getService().apiforgotpassword(params)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful()) {
                        // The Gson body is turned into a string and parsed again as org.json, so
                        // getString can read "status" and "msg".
                        val responceData = response.body()!!
                        val mainObject = JSONObject(responceData.toString())
                        pDialog.dismiss()
                        val status = mainObject.getString("status")
                        // Status is compared as the text "true", so a value of "false", or any
                        // other value, goes to the message-only branch.
                        if (status.equals("true")) {
                            // On success the login screen opens and this one finishes, so it does
                            // not stay in the back stack. The server's "msg" is shown as a toast.
                            val i = Intent(this@changepassword, login::class.java)
                            startActivity(i)
                            finish()
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            Toast.makeText(
                                this@changepassword,
                                mainObject.getString("msg"),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            pDialog.dismiss()
                            Toast.makeText(
                                this@changepassword,
                                mainObject.getString("msg"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // HTTP 500 gets its own message, and every other unsuccessful code shares
                        // a generic one.
                        if (response.code() == 500) {
                            pDialog.dismiss()
                            Toast.makeText(this@changepassword, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            pDialog.dismiss()
                            Toast.makeText(
                                this@changepassword,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Covers transport-level failures such as a timeout or refused connection, showing
                // the throwable's message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@changepassword, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // With no network the request is never made, and the dialog is dismissed only to keep
            // its state consistent.
            pDialog.dismiss()
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Leaving the body empty without calling super means the back button does nothing on this
     * screen.
     */
    override fun onBackPressed() {

    }
}
