/*
 * Lets a signed-in user change their password. On create it reads the mobile number and saved
 * password from the "MyPrf" preferences. On submit it checks the three password fields in a fixed
 * order, and only when every check passes does it post the mobile number and new password through
 * AppUtils.service.apiforgotpassword. The old password is checked only against the locally stored
 * value. After a "true" status the new password replaces the stored one both in memory and in
 * preferences, and every outcome dismisses the shared progress dialog.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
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

class changepasswordinapp : AppCompatActivity() {
    private lateinit var edtpassword: ShowHidePasswordEditText
    private lateinit var edtconfirmpassword: ShowHidePasswordEditText
    private lateinit var btnsubmit: Button
    private lateinit var edtoldpassword: ShowHidePasswordEditText
    lateinit var pDialog: ProgressDialog
    lateinit var imgback: ImageView
    private var userid: String? = ""
    private var mobilenumber: String? = ""
    /**
     * Saved password used by the old-password check; it is updated after a successful change so a
     * second change on the same screen compares against the new value.
     */
    private var storedPassword: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_changepasswordinapp)
        // The dialog is created and dismissed at once so it starts hidden and can be reused with
        // show() for each request.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        edtoldpassword= findViewById(R.id.edtoldpassword)
        edtconfirmpassword= findViewById(R.id.edtconfirmpassword)
        edtpassword = findViewById(R.id.edtpassword)
        btnsubmit = findViewById(R.id.gobtn)
        imgback=findViewById(R.id.imgback)
        val sharedPref = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid=sharedPref.getString("user_id",null)
        mobilenumber = sharedPref.getString("mobileno", null)
        // Each getString returns null when the key is missing, which is why these fields are
        // nullable.
        storedPassword = sharedPref.getString("password", null)

        imgback.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Focuses the new-password field and asks for the soft keyboard so typing can start
        // straight away.
        edtpassword.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtpassword, InputMethodManager.SHOW_IMPLICIT)


        btnsubmit.setOnClickListener {

            hideKeyboard()
            // The checks run top to bottom and only the first failure shows its toast. For
            // example, a four-character new password stops at the length check whatever the other
            // fields hold.
            if (edtpassword.length()==0){
                Toast.makeText(this,"Please enter your new password ",Toast.LENGTH_SHORT).show()
            }else if (edtpassword.length()<5){
                Toast.makeText(this,"New password must be of atleast 5 characters length",Toast.LENGTH_SHORT).show()
            }
            else if (edtconfirmpassword.length()==0){
                Toast.makeText(this,"Please enter your confirm password",Toast.LENGTH_SHORT).show()
            }
            else if (edtpassword.getText().toString()!=edtconfirmpassword.getText().toString()){
                Toast.makeText(this,"Password Not matching",Toast.LENGTH_SHORT).show()
            }
            else if (edtoldpassword.length()==0){
                Toast.makeText(this,"Please enter your old password ",Toast.LENGTH_SHORT).show()
            }
            else if (edtoldpassword.getText().toString()!=storedPassword.toString()){
                Toast.makeText(this,"Old Password Not matching",Toast.LENGTH_SHORT).show()
            }
            else{
                // mobilenumber!! throws if no "mobileno" was stored in preferences.
                apiforgotpassword(mobilenumber!!,edtpassword.getText().toString().trim())




            }

        }




    }
    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus!! throws when no view in the window has focus.
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
    fun apiforgotpassword(
        mobilenumber: String, password: String) {
        // When offline, no request is made and only a toast is shown.
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("mobile", mobilenumber)
            params.addProperty("new_pass", password)

            // enqueue runs the call asynchronously, and Retrofit on Android delivers onResponse
            // and onFailure on the main thread, so the toasts and dialog calls below are safe
            // there.
            AppUtils.service.apiforgotpassword(params).enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        // body()!! assumes a successful response has a body, and getString throws
                        // JSONException if "status" or "msg" is absent.
                        val json = response.body()!!.toString()
                        val jobj = JSONObject(json)
                        pDialog.dismiss()
                        // The status is compared as the string "true", so a JSON boolean true also
                        // matches, since getString converts it.
                        if (jobj.getString("status") == "true") {
                            storedPassword = password
                            // apply() writes to disk asynchronously, and the in-memory field set
                            // just above already covers the next check.
                            getSharedPreferences("MyPrf", MODE_PRIVATE).edit().putString("password", password).apply()
                            Toast.makeText(this@changepasswordinapp,"Password Changed Succesfully",Toast.LENGTH_SHORT).show()
                            // The screen stays open, so the user sees two toasts: the fixed
                            // success text, then the server's "msg".
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            Toast.makeText(this@changepasswordinapp,jobj.getString("msg"),Toast.LENGTH_SHORT).show()



                        }
                        else  {
                            pDialog.dismiss()
                            Toast.makeText(this@changepasswordinapp, jobj.getString("msg"), Toast.LENGTH_SHORT).show()
                        }
                    } else if (response.code()==500) {
                        pDialog.dismiss()

                        Toast.makeText(this@changepasswordinapp, "Internal server error", Toast.LENGTH_SHORT).show()
                    }
                    else {
                        pDialog.dismiss()
                        Toast.makeText(this@changepasswordinapp,
                            "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Called for network or conversion failures; the throwable's message is shown as
                // is.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@changepasswordinapp, t.message, Toast.LENGTH_SHORT).show()
                }
            })


        } else {
            pDialog.dismiss()
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }



}
