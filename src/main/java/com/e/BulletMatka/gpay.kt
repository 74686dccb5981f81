/*
 * Lets a signed-in user see and change the mobile number saved for their UPI wallets. On creation
 * the activity reads the user id and a stored UPI type from the "MyPrf" preferences, focuses the
 * number field with the keyboard shown, and asks the server for the user's saved payment details.
 * That reply fills the field and caches the Google Pay number back into the same preferences.
 * Pressing next checks the input and posts it as all three wallet numbers. Both requests share one
 * progress dialog, shown before a call and dismissed when a reply, failure or offline check ends
 * it, and report results through snackbars or toasts.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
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

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class gpay : AppCompatActivity() {
    lateinit var imgback:ImageView
    lateinit var btnnext: AppCompatButton
    /**
     * Null when no "user_id" is stored, and sent as user_id in both requests.
     */
    var userid:String?=""
    /**
     * Read from "upi_type1" and only logged; the add request sends its own fixed type.
     */
    var upi_type:String?=""
    /**
     * This and the fields below are overwritten for each payment_details entry, so they hold the
     * values of the last entry.
     */
    var bank_detail_id:String?=""
    var bank_name:String?=""
    var branch_address:String?=""
    var ac_holder_name:String?=""
    var ac_number:String?=""
    var ifsc_code:String?=""
    var paytm_number:String?=""
    var google_pay_number:String?=""
    var phone_pay_number:String?=""
    /**
     * Created in onCreate and dismissed at once so it starts hidden; both requests reuse it.
     */
    lateinit var pDialog: ProgressDialog
    lateinit var mainrelay: RelativeLayout
    lateinit var edtphone1: EditText
    lateinit var tvtext:TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpay)
        mainrelay= findViewById(R.id.mainrelayform)
        edtphone1 = findViewById<EditText>(R.id.mobileet)
        btnnext = findViewById<AppCompatButton>(R.id.btnnextt)
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        val sharedPreferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = sharedPreferences.getString("user_id", null)
        // Dismissing straight after creation keeps the dialog hidden until a request calls show().
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        upi_type = sharedPreferences.getString("upi_type1", null)
        Log.e("intOllbj",upi_type.toString())

        // Focus must be on the field before showSoftInput, which only opens the keyboard for a
        // view that has focus.
        edtphone1.requestFocus()

        val inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(edtphone1, InputMethodManager.SHOW_IMPLICIT)

        btnnext.setOnClickListener(View.OnClickListener {
            hideKeyboard()
            // Uses the untrimmed length, so whitespace-only input passes here and is caught by the
            // trimmed check below (trimmed length 0 ≠ 10).
            if (edtphone1.text.length == 0)
            {
                Snackbar.make(mainrelay, "Enter Valid Number", Snackbar.LENGTH_SHORT).show()
            }
            else if (edtphone1.text.trim().length!=10)
            {
                Snackbar.make(mainrelay, "Enter Valid Number", Snackbar.LENGTH_SHORT).show()
            }
            else
            {
                apiadduserupidetails(edtphone1.text.toString().trim())

            }
        })
        // Runs on every onCreate, so the field is refilled from the server each time the screen is
        // built.
        apigetuserpaymentdetails()
    }
    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Requires a focused view, since currentFocus is asserted non-null before its window token
        // is used.
        var view = currentFocus!!
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Sends one number for all three wallets in a single request.
     */
    fun apiadduserupidetails(mobile:String)
    {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()

            var jsonParams = JsonObject().apply {
                addProperty("app_key", AppUtils.getApiKey())
                addProperty("user_id",userid)
                // Fixed at "2" whatever upi_type was read from preferences.
                addProperty("upi_type","2")
                addProperty("paytm_no",mobile)
                addProperty("google_pay_no",mobile)
                addProperty("phon_pay_no",mobile)
            }
            // The app key is kept out of the log output
            Log.e("internalObject","                "+jsonParams.deepCopy().apply { remove("app_key") })
            val call = AppUtils.getService().apiadduserupidetails(jsonParams)

            // enqueue returns at once; Retrofit on Android delivers these callbacks on the main
            // thread, so the views can be touched here.
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        // The Gson body is asserted non-null and re-parsed as org.json to read
                        // fields by name.
                        val myJsonResponse: JSONObject = JSONObject(response.body()!!.toString())
                        pDialog.dismiss()
                        // Status is compared as the string "true"; both branches show the server's
                        // msg, so only the text differs.
                        if (myJsonResponse.getString("status").equals("true")) {
                            Snackbar.make(mainrelay,myJsonResponse.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        } else {
                            Snackbar.make(mainrelay,myJsonResponse.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // A 500 gets its own message; any other non-2xx code gets the generic one.
                        if (response.code() == 500) {

                            Toast.makeText(this@gpay, "Internal server error", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(
                                this@gpay,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@gpay, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Nothing was shown on this path, so the dismiss only ensures the dialog stays hidden.
            pDialog.dismiss()
            Snackbar.make(mainrelay,"No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
    /**
     * Loads the user's stored bank and wallet details and puts the Google Pay number into the
     * field.
     */
    fun apigetuserpaymentdetails()
    {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            var jsonParams = JsonObject().apply {
                addProperty("app_key", AppUtils.getApiKey())
                addProperty("user_id",userid)
            }
            val call = AppUtils.getService().apigetuserpaymentdetails(jsonParams)

            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        // Logs the whole parsed reply, including the account fields read below.
                        val myJsonResponse: JSONObject = JSONObject(response.body()!!.toString())
                        Log.e("res","            "+myJsonResponse)
                        pDialog.dismiss()
                        if (myJsonResponse.getString("status").equals("true")) {
                            val payment_detailsArray =
                                myJsonResponse.getJSONArray("payment_details")
                            // Each entry overwrites the fields, the field text and the cached
                            // preference; with entries whose Google Pay numbers are A then B, the
                            // field shows B and "geepaynumber" holds B.
                            for (i in 0 until payment_detailsArray.length()) {
                                val paymentObject =
                                    payment_detailsArray.getJSONObject(i)
                                bank_detail_id = paymentObject.getString("bank_detail_id")
                                bank_name = paymentObject.getString("bank_name")
                                branch_address = paymentObject.getString("branch_address")
                                ac_holder_name = paymentObject.getString("ac_holder_name")
                                ac_number = paymentObject.getString("ac_number")
                                ifsc_code = paymentObject.getString("ifsc_code")
                                paytm_number = paymentObject.getString("paytm_number")
                                google_pay_number = paymentObject.getString("google_pay_number")
                                // Writes to the same "MyPrf" file read in onCreate, under the key
                                // "geepaynumber".
                                val editor: SharedPreferences.Editor? =
                                    getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
                                editor?.putString("geepaynumber", paymentObject.getString("google_pay_number"))
                                editor?.apply()
                                editor?.commit()
                                phone_pay_number = paymentObject.getString("phone_pay_number")
                                // Replaces whatever the user typed while the request was in
                                // flight.
                                edtphone1.setText(google_pay_number)

                            }

                        } else {
                            // A status other than "true" leaves the field as it was and shows the
                            // server's msg.
                            Snackbar.make(mainrelay,myJsonResponse.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        if (response.code() == 500) {

                            Toast.makeText(this@gpay, "Internal server error", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(
                                this@gpay,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Called on network or conversion errors; the throwable's message is shown as is.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@gpay, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay,"No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
