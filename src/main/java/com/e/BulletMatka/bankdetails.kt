/*
 * Shows a bank-account form, fills it with the user's saved details from the server, and sends
 * edited details back. onCreate binds the views, reads the user id from shared preferences,
 * creates the progress dialog and starts the fetch. The submit button runs a chain of checks and
 * calls the save request only if all of them pass. Both requests follow the same pattern: build a
 * Gson JsonObject holding the app key and user id, enqueue it through AppUtils.getService(), show
 * pDialog while waiting, then report the result with a Snackbar or Toast. pDialog and userid must
 * be set before either request runs, since both read them when building or starting the call.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity holding the form views, the last fetched payment record and the user id; every lateinit
 * view field is usable only after onCreate has bound it.
 */
class bankdetails : AppCompatActivity() {
    lateinit var edtbankname: EditText
    lateinit var edtaddress1: EditText
    lateinit var edtacholdername: EditText
    lateinit var edtnumber: EditText
    lateinit var edtnumberconfirm: EditText
    lateinit var edtcode: EditText
    lateinit var mainrelay: RelativeLayout
    lateinit var imgback: ImageView
    lateinit var rlbtn: Button
    lateinit var pDialog: ProgressDialog
    /**
     * Copies of the fields of the most recent record read in apigetuserpaymentdetails; they stay
     * empty strings until a fetch succeeds.
     */
    var bank_detail_id: String = ""
    var bank_name: String = ""
    var branch_address: String = ""
    var ac_holder_name: String = ""
    var ac_number: String = ""
    var ifsc_code: String = ""
    var paytm_number: String = ""
    var google_pay_number: String = ""
    var phone_pay_number: String = ""
    /**
     * Null when no "user_id" is stored in preferences; it is sent unchanged in both request
     * bodies.
     */
    var userid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankdetails)

        mainrelay = findViewById(R.id.mainrelaybd)
        edtbankname = findViewById(R.id.edtbankname)
        edtaddress1 = findViewById(R.id.edtaddress1)
        edtacholdername = findViewById(R.id.edtacholdername)
        edtnumber = findViewById(R.id.edtnumber)
        edtcode = findViewById(R.id.edtcode)
        edtnumberconfirm = findViewById(R.id.edtnumberconfirm)
        imgback = findViewById(R.id.imgback)
        // The back arrow acts like the system back key and leaves the form without saving.
        imgback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        rlbtn = findViewById(R.id.text3)

        // userid has to be read before apigetuserpaymentdetails is called, because that call
        // builds its request body from it straight away.
        val prf = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = prf.getString("user_id", null)
        // The dialog is created and closed at once so that later show and dismiss calls have an
        // instance; it must exist before the fetch, which calls pDialog.show().
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        apigetuserpaymentdetails();

        // Puts focus and the keyboard on the holder name field, the first field the submit checks
        // look at.
        edtacholdername.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtacholdername, InputMethodManager.SHOW_IMPLICIT)
        // Checks run in order and stop at the first failure, so only one Snackbar appears per tap;
        // bank name and branch address are never checked. Example: an account number "1234" fails
        // the under-5 length check before the confirmation field is examined.
        rlbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                if (edtacholdername.text.length == 0) {
                    Snackbar.make(
                        mainrelay,
                        "Please Enter your Bank account holder name",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtnumber.text.length == 0) {
                    Snackbar.make(
                        mainrelay,
                        "Please Enter your Bank account number",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtnumber.text.length < 5) {
                    Snackbar.make(
                        mainrelay,
                        "Please Enter a vaild Bank account number",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtnumberconfirm.text.length == 0) {
                    Snackbar.make(
                        mainrelay,
                        "Please Enter your confirm Bank account number",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtnumber.text.toString() != edtnumberconfirm.text.toString()) {
                    // The two numbers are compared as exact strings, so "0123" and "123" count as
                    // different, as do values with extra spaces.
                    Snackbar.make(
                        mainrelay,
                        "Account number Not matching",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtcode.text.length == 0) {
                    Snackbar.make(
                        mainrelay,
                        "Please Enter your Bank IFSC Code",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtcode.text.length < 11) {
                    // Only the length is tested here: any 11 characters pass and the content is
                    // not inspected.
                    Snackbar.make(
                        mainrelay,
                        "Please Enter a valid IFSC Code of your bank",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else {
                    // Reached only after every earlier check has passed.
                    apiadduserbankdetails();
                }
            }

        })
    }


    /**
     * Hides the keyboard using the window token of the view that currently has focus; the code
     * assumes currentFocus is non-null when this runs.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }


    /**
     * Sends the form's current text as one JSON body; the server's "status" and "msg" decide what
     * is shown. When offline, no request is made and only a Snackbar appears.
     */
    fun apiadduserbankdetails() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()

            val json = JsonObject()
            json.addProperty("app_key", AppUtils.getApiKey())
            json.addProperty("user_id", userid)
            json.addProperty("bank_name", edtbankname.text.toString())
            json.addProperty("branch_address", edtaddress1.text.toString())
            json.addProperty("ac_holder_name", edtacholdername.text.toString())
            json.addProperty("ac_number", edtnumber.text.toString())
            json.addProperty("ifsc_code", edtcode.text.toString())

            AppUtils.getService().apiadduserbankdetails(json)
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        if (response.isSuccessful) {
                            // The Gson body is turned back into text and parsed with org.json so
                            // getString can be used; getString throws if "status" or "msg" is
                            // absent.
                            val result = response.body()!!.toString()
                            val reader = JSONObject(result)
                            // The dialog is dismissed before branching on status, so both server
                            // outcomes close it.
                            pDialog.dismiss()
                            val status = reader.getString("status")

                            // status is compared as text; org.json's getString returns "true" for
                            // both a JSON boolean true and the string "true".
                            if (status == "true") {
                                Snackbar.make(
                                    mainrelay, reader.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                ).show()

                            } else {
                                Snackbar.make(
                                    mainrelay,
                                    reader.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            pDialog.dismiss()
                            // HTTP 500 gets its own message; any other non-2xx code, such as 404,
                            // gets the generic message.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@bankdetails,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@bankdetails,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Covers failures with no HTTP response, such as a lost connection or a body
                    // that cannot be converted; the throwable's message is shown as given.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@bankdetails, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // The dialog was not shown on this path, so this dismiss only makes sure it stays
            // closed.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches the saved payment details for userid and copies them into both the fields and the
     * form; called once from onCreate.
     */
    fun apigetuserpaymentdetails() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()

            val json = JsonObject()
            json.addProperty("app_key", AppUtils.getApiKey())
            json.addProperty("user_id", userid)

            AppUtils.getService().apigetuserpaymentdetails(json)
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        if (response.isSuccessful) {
                            // Parsed the same way as in apiadduserbankdetails, so a missing
                            // "status" key throws here too.
                            val result = response.body()!!.toString()
                            val reader = JSONObject(result)
                            pDialog.dismiss()
                            val status = reader.getString("status")

                            if (status == "true") {
                                // Each array entry overwrites the fields and the form, so with
                                // entries A and then B the form shows B. An empty array leaves the
                                // form untouched and shows no message.
                                val jsonArray: JSONArray = reader.getJSONArray("payment_details")
                                for (i in 0 until jsonArray.length()) {
                                    val detail: JSONObject = jsonArray.getJSONObject(i)
                                    bank_detail_id = detail.getString("bank_detail_id")
                                    bank_name = detail.getString("bank_name")
                                    branch_address = detail.getString("branch_address")
                                    ac_holder_name = detail.getString("ac_holder_name")
                                    ac_number = detail.getString("ac_number")
                                    ifsc_code = detail.getString("ifsc_code")
                                    // These three numbers are stored in fields but are not put
                                    // into any view.
                                    paytm_number = detail.getString("paytm_number")
                                    google_pay_number = detail.getString("google_pay_number")
                                    phone_pay_number = detail.getString("phone_pay_number")

                                    // The confirmation field gets the same number, so pressing
                                    // submit without edits passes the matching check.
                                    edtnumberconfirm.setText(ac_number)
                                    edtbankname.setText(bank_name)
                                    edtaddress1.setText(branch_address)
                                    edtacholdername.setText(ac_holder_name)
                                    edtnumber.setText(ac_number)
                                    edtcode.setText(ifsc_code)
                                }

                            } else {
                                // A status other than "true" shows the server's msg, and the form
                                // keeps whatever it held.
                                Snackbar.make(
                                    mainrelay,
                                    reader.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // Same error handling as the save request: the dialog is closed and
                            // the message depends only on whether the code is 500.
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@bankdetails,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@bankdetails,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Same failure handling as the save request; the form is left as it was.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@bankdetails, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // Offline at startup leaves the form empty and shows the same Snackbar as the save
            // path.
            pDialog.dismiss()
            Snackbar.make(
                mainrelay,
                "No Internet Connection",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
