/*
 * Shows the signed-in user's profile and lets them edit their name and email. onCreate binds the
 * views, locks the fields, reads the user id from the "MyPrf" preferences and wires the listeners,
 * then calls apigetprofile. That call fills the form and header labels from the server's reply.
 * Tapping edit unlocks name and email and shows the save button. Saving runs the checks in order
 * and calls apiprofileupdate only when all of them pass; on success it stores the trimmed name and
 * locks the form again. Both requests share pDialog and report to mainrelay, and their replies
 * arrive in Retrofit callbacks.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import java.util.regex.Pattern
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Profile : AppCompatActivity() {
    lateinit var tvname: TextView
    lateinit var tvwallet: TextView
    lateinit var imgback: ImageView
    lateinit var btnnext: AppCompatButton
    lateinit var edtemail: EditText
    lateinit var edtphone1: EditText
    lateinit var edtname: EditText
    lateinit var mainrelay: RelativeLayout
    lateinit var edit: TextView
    /**
     * Read from the "user_id" preference in onCreate; it stays null if that key was never stored.
     * Both requests send it as "user_id".
     */
    var userid: String? = ""
    /**
     * These four are overwritten by each profile entry apigetprofile reads, so they hold the last
     * entry's values.
     */
    var wallet_balance: String? = ""
    var user_name: String? = ""
    var email: String? = ""
    var mobile: String? = ""
    private val EMAIL_ADDRESS_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}")
    lateinit var pDialog: ProgressDialog
    /**
     * Assigned on each save tap before the format check reads it, so it holds the trimmed email
     * text.
     */
    lateinit var emailv: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        imgback = findViewById(R.id.imgback)
        edtphone1 = findViewById(R.id.edtphone1)
        edtemail = findViewById(R.id.edtemail)
        edtname = findViewById(R.id.edtname)
        tvwallet = findViewById(R.id.tvwallet)
        tvname = findViewById(R.id.tvname)
        btnnext = findViewById(R.id.btnnext)
        edit = findViewById(R.id.edit)
        // The form starts read-only; only the edit link unlocks it.
        edtname.isEnabled = false
        edtemail.isEnabled = false
        edtphone1.isEnabled = false

        imgback.setOnClickListener {
            onBackPressed()
        }
        mainrelay = findViewById(R.id.mainrelay)
        // The dialog is created once and hidden at once, so each request can show it and every
        // outcome branch can dismiss it.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        var sharedPreferences: SharedPreferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = sharedPreferences.getString("user_id", null)
        edtname.requestFocus()
        val imm =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtname,InputMethodManager.SHOW_IMPLICIT)
        btnnext.setOnClickListener {
            emailv = edtemail.text.toString().trim()
            // The branches run top to bottom, and the first failing check shows its message and
            // stops. For example, a name of "  ab  " passes the empty check but fails the length
            // check, because its trimmed length is 2.
            when {
                edtname.text.isEmpty() -> {
                    val snackbar = Snackbar.make(mainrelay,"Please enter your name",Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                // Counts the trimmed name, which is what the request sends.
                edtname.text.trim().length < 3 -> {
                    val snackbar = Snackbar.make(mainrelay,"Name must be of atleast 3 characters length",Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                // This checks the raw text, while the format check uses the trimmed emailv. An
                // email of "   " therefore passes here and is rejected by the pattern.
                edtemail.text.isEmpty() -> {
                    val snackbar = Snackbar.make(mainrelay,"Please enter your email",Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                !isValidEmail(emailv) -> {
                    val snackbar = Snackbar.make(mainrelay,"Please enter a valid email address",Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                edtphone1.text.isEmpty() -> {
                    val snackbar = Snackbar.make(mainrelay,"Enter mobile number",Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                // Counts raw characters, so any 10 or more pass. For example "98765" gives the
                // "valid mobile" message.
                edtphone1.text.length < 10 -> {
                    val snackbar = Snackbar.make(mainrelay,"Enter valid mobile number",Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                else -> apiprofileupdate()
            }
        }
        // Only name and email become editable; the mobile field stays locked, and the update
        // request never sends it.
        edit.setOnClickListener {
            btnnext.visibility = View.VISIBLE
            edtname.isEnabled = true
            edtemail.isEnabled = true
            edtphone1.isEnabled = false
        }
        // Runs after every listener is wired, so the form fills in while the controls already
        // work.
        apigetprofile()
    }

    /**
     * Uses matches(), not find(), so extra text before or after an address makes the whole string
     * fail.
     */
    fun isValidEmail(email: String): Boolean {

        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
    }

    /**
     * Posts the app key and user id. On a "true" status it fills the form, header name and wallet
     * label, and stores the mobile number. Any other outcome only shows a message.
     */
    fun apigetprofile() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            var params: JsonObject = JsonObject()
            params.addProperty("app_key", AppUtils.getApiKey())
            params.addProperty("user_id", userid)
            AppUtils.getService().apigetprofile(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // Converts the Gson body to text and parses it again as an org.json
                        // object, so getString and getJSONArray can read it.
                        var resultdetails = response.body()!!.toString()
                        val result = JSONObject(resultdetails)
                        // Compared as text, so a boolean true and a string "true" both pass.
                        if (result.getString("status") == "true") {
                            pDialog.dismiss()
                            val jsonArray = result.getJSONArray("profile")
                            var arraylength = jsonArray.length()
                            // Each entry overwrites the fields and views, so the last entry is
                            // what stays on screen. An empty array leaves the form as it was.
                            for (i in 0..arraylength - 1) {
                                val profileEntry: JSONObject = jsonArray.getJSONObject(i)
                                user_name = profileEntry.getString("user_name")
                                email = profileEntry.getString("email")
                                mobile = profileEntry.getString("mobile")
                                wallet_balance = profileEntry.getString("wallet_balance")
                                // The mobile number is saved under "phonenumber" in the same
                                // "MyPrf" file that holds "user_id".
                                var sharedPreferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                                var editor = sharedPreferences.edit()
                                editor.putString("phonenumber", mobile)
                                editor.apply()
                                editor.commit()
                                edtname.setText(user_name)
                                edtemail.setText(email)
                                edtphone1.setText(mobile)
                                tvname.setText(user_name)
                                tvwallet.setText(wallet_balance)
                            }
                        } else {
                            pDialog.dismiss()
                            val snackbar = Snackbar.make(mainrelay,result.getString("msg"),Snackbar.LENGTH_SHORT)
                            snackbar.show()
                        }
                    } else {
                        pDialog.dismiss()
                        // A 500 code gets its own message, and every other unsuccessful code
                        // shares the general one.
                        if (response.code() == 500) {
                            Toast.makeText(this@Profile, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Profile, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }


                // Network or conversion errors land here, and the throwable's message is shown as
                // a toast.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Profile, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // No request is made without a network; only the snackbar appears.
            pDialog.dismiss()
            val snackbar = Snackbar.make(mainrelay,"No Internet Connection",Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
    }

    /**
     * Sends the trimmed name and email with the app key and user id. The reply's "msg" is shown
     * whether the status is true or not.
     */
    fun apiprofileupdate() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            var params: JsonObject = JsonObject()
            params.addProperty("app_key", AppUtils.getApiKey())
            params.addProperty("user_id", userid)
            params.addProperty("user_name", edtname.text.toString().trim())
            params.addProperty("email", edtemail.text.toString().trim())
            AppUtils.getService().apiprofileupdate(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        var resultdetails = response.body()!!.toString()
                        val result = JSONObject(resultdetails)
                        if (result.getString("status") == "true") {
                            pDialog.dismiss()
                            // On success the trimmed name is saved under "user_name" in "MyPrf",
                            // the same key names the request used.
                            val sharedPreferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                            val editor = sharedPreferences.edit()
                            editor.putString("user_name",edtname.text.toString().trim())
                            editor.apply()
                            editor.commit()
                            val snackbar = Snackbar.make(mainrelay,result.getString("msg"),Snackbar.LENGTH_SHORT)
                            snackbar.show()
                            // Hides the save button and relocks all three fields, returning to the
                            // read-only state set in onCreate.
                            btnnext.visibility = View.GONE
                            edtname.isEnabled = false
                            edtemail.isEnabled = false
                            edtphone1.isEnabled = false
                        } else {
                            pDialog.dismiss()
                            val snackbar = Snackbar.make(mainrelay,result.getString("msg"),Snackbar.LENGTH_SHORT)
                            snackbar.show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Same status-code handling as the profile load: 500 and all other
                        // failures get different toasts.
                        if (response.code() == 500) {
                            Toast.makeText(this@Profile, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Profile, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }


                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Profile, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            val snackbar = Snackbar.make(mainrelay,"No Internet Connection",Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
    }


}
