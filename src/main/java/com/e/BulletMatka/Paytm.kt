/*
 * Shows a screen where the user reviews and saves a ten-digit mobile number used for UPI payouts.
 * On creation it reads the user id from the MyPrf preferences and opens the keyboard on the number
 * field. It also starts a fetch of the saved payment details, which fills the bank and UPI fields,
 * stores the number under paytmnumber and puts it in the input. The next button checks the input
 * and posts it to the add-details endpoint; that reply is only shown as a message. Both requests
 * share pDialog, showing it before enqueueing and dismissing it on every reply, failure or offline
 * path.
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

class Paytm : AppCompatActivity() {
    /**
     * Read from MyPrf in onCreate and sent as user_id with both requests; it is null when no
     * user_id was stored.
     */
    var userid: String? = ""
    lateinit var mainrelay: RelativeLayout
    /**
     * Shared by both requests, so it must be assigned in onCreate before either API method runs,
     * because both call show or dismiss on it.
     */
    lateinit var pDialog: ProgressDialog
    lateinit var btnnext: AppCompatButton
    lateinit var edtphone1: EditText
    lateinit var tvtext: TextView
    lateinit var imgback: ImageView
    var upi_type: String? = ""
    /**
     * These fields start as empty strings and are filled only when apigetuserpaymentdetails gets a
     * reply with status "true".
     */
    var bank_detail_id: String? = ""
    var bank_name: String? = ""
    var branch_address: String? = ""
    var ac_holder_name: String? = ""
    var ac_number: String? = ""
    var ifsc_code: String? = ""
    var paytm_number: String? = ""
    var google_pay_number: String? = ""
    var phone_pay_number: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paytm)
        mainrelay = findViewById(R.id.mainrelayform)
        edtphone1 = findViewById(R.id.mobileet)
        btnnext = findViewById(R.id.btnnextt)
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        val prf = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = prf.getString("user_id", null)
        pDialog = Progressbar.progressDialog(this)
        // Keeps the dialog hidden until a request calls show().
        pDialog.dismiss()
        upi_type = prf.getString("upi_type1", null)
        Log.e("intOllbj", upi_type.toString())
        // Focus is requested before showSoftInput so the keyboard opens for the number field.
        edtphone1.requestFocus()
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtphone1, InputMethodManager.SHOW_IMPLICIT)
        btnnext.setOnClickListener(View.OnClickListener {
            hideKeyboard()
            // The trimmed number must have exactly ten characters.
            if (edtphone1.text.length == 0) {
                Snackbar.make(mainrelay, "Enter Valid Number", Snackbar.LENGTH_SHORT).show()
            } else if (edtphone1.text.trim().length != 10) {
                Snackbar.make(mainrelay, "Enter Valid Number", Snackbar.LENGTH_SHORT).show()
            } else {

                // The trimmed value is the one sent, so surrounding spaces never reach the server.
                val number: String = edtphone1.text.toString().trim()

                apiadduserupidetails(number)
            }
        })

        apigetuserpaymentdetails()
    }

    /**
     * Closes the soft keyboard using the token of the window holding the view that currently has
     * focus.
     */
    private fun hideKeyboard() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Posts the number for the user with upi_type fixed at "1". Connectivity is checked first. The
     * reply only produces a message; the fields, preferences and input are left as they are.
     */
    fun apiadduserupidetails(mobile: String) {
        if (AppUtils.isNetworkAvailable(this) == true) {
            pDialog.show()
            // The same number is sent for every UPI provider
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.getApiKey())
            internalObject.addProperty("user_id", userid)
            internalObject.addProperty("upi_type", "1")
            internalObject.addProperty("paytm_no", mobile)
            internalObject.addProperty("google_pay_no", mobile)
            internalObject.addProperty("phon_pay_no", mobile)

            Log.e("internalObject", "                " + internalObject)

            val call =
                AppUtils.getService().apiadduserupidetails(internalObject)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    // A 2xx body is turned from Gson into org.json by serializing it to a string.
                    // The status field is compared as the string "true"; any other value shows the
                    // server's msg the same way.
                    if (response.isSuccessful) {
                        val responseObject = JSONObject(response.body()!!.toString())
                        pDialog.dismiss()
                        if (responseObject.getString("status") == "true") {
                            Snackbar.make(
                                mainrelay,
                                responseObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()

                        } else {
                            Snackbar.make(
                                mainrelay,
                                responseObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Only HTTP 500 gets its own text; every other non-2xx code shows the
                        // generic message.
                        if (response.code() == 500) {
                            Toast.makeText(this@Paytm, "Internal server error", Toast.LENGTH_SHORT)
                                .show()
                        } else
                            Toast.makeText(
                                this@Paytm,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                    }
                }

                // Reached for transport errors rather than HTTP error codes, and the throwable's
                // message is shown as it is.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Paytm, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        }
         else {
            // Offline path: no request is made and the user only sees the Snackbar.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Sends the app key and user id, then copies the returned payment details into the fields, the
     * paytmnumber preference and the input. onCreate calls it once.
     */
    fun apigetuserpaymentdetails() {
        if (AppUtils.isNetworkAvailable(this) == true) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.getApiKey())
            params.addProperty("user_id", userid)
            val call =
                AppUtils.getService().apigetuserpaymentdetails(params)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        val responseObject = JSONObject(response.body()!!.toString())
                        Log.e("res", "            " + responseObject)
                        pDialog.dismiss()
                        if (responseObject.getString("status") == "true") {
                            // Each entry overwrites the same fields, so when several entries come
                            // back the last one's values stay and fill the input. An empty array
                            // leaves everything unchanged. org.json's getString throws
                            // JSONException if any of these keys is missing from an entry.
                            val jsonarray = responseObject.getJSONArray("payment_details")
                            for (i in 0 until jsonarray.length()) {
                                val `object` = jsonarray.getJSONObject(i)
                                bank_detail_id = `object`.getString("bank_detail_id")
                                bank_name = `object`.getString("bank_name")
                                branch_address = `object`.getString("branch_address")
                                ac_holder_name = `object`.getString("ac_holder_name")
                                ac_number = `object`.getString("ac_number")
                                ifsc_code = `object`.getString("ifsc_code")
                                paytm_number = `object`.getString("paytm_number")
                                // The fetched number is written to MyPrf under paytmnumber so it
                                // can be read back later from that key.
                                val prf: SharedPreferences =
                                    getSharedPreferences("MyPrf", MODE_PRIVATE)
                                val editor: SharedPreferences.Editor = prf.edit()
                                editor.putString(
                                    "paytmnumber",
                                    `object`.getString("paytm_number")
                                )
                                editor.apply()
                                editor.commit()
                                google_pay_number = `object`.getString("google_pay_number")
                                phone_pay_number = `object`.getString("phone_pay_number")
                                // The reply arrives asynchronously, so this replaces anything the
                                // user typed after onCreate.
                                edtphone1.setText(paytm_number)
                            }
                        } else {
                            // A status other than "true" leaves the fields untouched and shows the
                            // server's msg.
                            Snackbar.make(
                                mainrelay,
                                responseObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Same handling as the save request: 500 gets its own text, and other
                        // error codes get the generic message.
                        if (response.code() == 500) {
                            Toast.makeText(this@Paytm, "Internal server error", Toast.LENGTH_SHORT)
                                .show()
                        } else
                            Toast.makeText(
                                this@Paytm,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                    }
                }

                // The dialog is dismissed here too, so a failed fetch does not leave it on screen.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Paytm, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT)
                .show()
        }
    }
}
