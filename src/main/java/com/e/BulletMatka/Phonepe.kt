/*
 * Screen where the user views and saves one mobile number for a UPI payment kind. In onCreate it
 * reads the user id and the UPI kind from the "MyPrf" preferences, focuses the input and fetches
 * the saved payment details to prefill it. The button checks the input and posts it. Both network
 * calls share userid, upi_type and one progress dialog, so all three must be set before either
 * call runs.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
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

class Phonepe : AppCompatActivity() {
    lateinit var btnnext: AppCompatButton
    lateinit var edtphone1: EditText
    lateinit var pDialog:ProgressDialog
    lateinit var mainrelay: RelativeLayout
    lateinit var imgback:ImageView
    lateinit var tvtext:TextView
    /**
     * Read from preferences in onCreate; if the key is absent it is null and is sent that way in
     * both requests.
     */
    var userid: String? = ""
    /**
     * Picks which saved number prefills the input: "1" the Paytm number, "2" the Google Pay
     * number, and any other value, null included, the PhonePe number.
     */
    var upi_type: String? = ""
    /**
     * These fields are overwritten by each entry of payment_details in turn, so after the loop
     * they hold the last entry's values; only the three number fields are read back, to fill the
     * input.
     */
    var bank_detail_id: String? =""
    var bank_name: String? =""
    var branch_address: String? =""
    var ac_holder_name: String? =""
    var ac_number: String? =""
    var ifsc_code: String? =""
    var paytm_number: String? =""
    var google_pay_number: String? =""
    var phone_pay_number: String? =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phonepe)
        mainrelay=findViewById(R.id.mainrelayform)
        edtphone1=findViewById(R.id.mobileet)
        btnnext=findViewById(R.id.btnnextt)
        imgback=findViewById(R.id.imgback)
        imgback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        val pref = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = pref.getString("user_id", null)

        // The dialog is created and then hidden at once, so it shows only while a request runs; it
        // must exist before apigetuserpaymentdetails is called at the end of onCreate.
        pDialog= Progressbar.progressDialog(this@Phonepe)
        pDialog.dismiss()
        // Stored under the key "upi_type1"; an absent key gives null, which takes the last branch
        // in both network methods.
        upi_type= pref.getString("upi_type1", null)
        Log.e("intOllbj",upi_type.toString())
        if (upi_type=="1"){
        }
        else if (upi_type=="2"){
        }
        else if (upi_type=="3"){
        }
        // Asks for the soft keyboard on the focused input; SHOW_IMPLICIT is a request the system
        // may ignore.
        edtphone1.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtphone1, InputMethodManager.SHOW_IMPLICIT)
        btnnext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                // The length is counted after trimming and must be exactly 10; "  12345678" is
                // rejected.
                if(edtphone1.text.length== 0) {
                    Snackbar.make(mainrelay,"Enter Valid Number", Snackbar.LENGTH_SHORT).show()
                }else if(edtphone1.text.trim().length!=10){
                    Snackbar.make(mainrelay,"Enter Valid Number", Snackbar.LENGTH_SHORT).show()
                }else{
                    // The trimmed text is what gets sent, so padding that passed the length check
                    // is not posted.
                    var number = edtphone1.text.toString()
                    number = number.trim()
                    apiadduserupidetails(number)
                }
            }
        })
        // Runs last so that every view and the dialog exist; its response can replace text the
        // user has already typed.
        apigetuserpaymentdetails()
    }

    /**
     * Hides the keyboard using the window token of the view that holds focus.
     */
    private fun hideKeyboard() {
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            currentFocus!!.windowToken,
            0
        )
    }

    /**
     * Posts the number for the current UPI kind. All three number keys carry the same value, and
     * only upi_type differs: "1", "2", or the number 3 for anything else. For example, upi_type
     * "2" and mobile "9876543210" send upi_type "2", with paytm_no, google_pay_no and phon_pay_no
     * all "9876543210".
     */
    fun apiadduserupidetails(mobile: String) {
        // When offline, the dialog is never shown; the dismiss in the else branch only keeps it
        // hidden.
        if(AppUtils.isNetworkAvailable(this@Phonepe)) {
            pDialog.show()
            val internalObject = JsonObject()
            if (upi_type== "1") {
                internalObject.addProperty("app_key",AppUtils.apiKey)
                internalObject.addProperty("user_id",userid)
                internalObject.addProperty("upi_type","1")
                internalObject.addProperty("paytm_no",mobile)
                internalObject.addProperty("google_pay_no",mobile)
                internalObject.addProperty("phon_pay_no",mobile)
            } else if (upi_type=="2"){
                internalObject.addProperty("app_key",AppUtils.apiKey)
                internalObject.addProperty("user_id",userid)
                internalObject.addProperty("upi_type","2")
                internalObject.addProperty("paytm_no",mobile)
                internalObject.addProperty("google_pay_no",mobile)
                internalObject.addProperty("phon_pay_no",mobile)
            }
            else {
                internalObject.addProperty("app_key",AppUtils.apiKey)
                internalObject.addProperty("user_id",userid)
                internalObject.addProperty("upi_type",3)
                internalObject.addProperty("paytm_no",mobile)
                internalObject.addProperty("google_pay_no",mobile)
                internalObject.addProperty("phon_pay_no",mobile)
            }

            // Retrofit runs enqueue asynchronously and delivers these callbacks on the Android
            // main thread, so the views can be touched here.
            AppUtils.service.apiadduserupidetails(internalObject).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // The Gson body is turned into a string and parsed again as org.json, whose
                    // getString throws if "status" or "msg" is missing.
                    val rootObject = JSONObject(response.body()!!.toString())
                        pDialog.dismiss()
                    // Status is compared as the text "true". Both branches show the server's msg
                    // the same way.
                    if(rootObject.getString("status")=="true"){
                        Snackbar.make(
                            mainrelay,
                            rootObject.getString("msg"),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                    else{
                        Snackbar.make(mainrelay,rootObject.getString("msg"),Snackbar.LENGTH_SHORT).show()
                    }
                }
                else{
                    pDialog.dismiss()
                    // A non-2xx reply gets its own toast for code 500 and a generic toast for any
                    // other code.
                    if(response.code()==500){
                        Toast.makeText(this@Phonepe, "Internal server error", Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this@Phonepe, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                     }
            }
            // Called on a network or conversion failure. t.message can be null, and then the toast
            // has no text.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                pDialog.dismiss()
                Toast.makeText(this@Phonepe, t.message, Toast.LENGTH_SHORT).show()
                 }
        })
    }else{
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }



    /**
     * Fetches the user's saved payment details and puts the number that matches upi_type into the
     * input.
     */
    fun apigetuserpaymentdetails() {
        if(AppUtils.isNetworkAvailable(this@Phonepe)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key",AppUtils.apiKey)
            internalObject.addProperty("user_id",userid)
            AppUtils.service.apigetuserpaymentdetails(internalObject).enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful) {
                            val rootObject = JSONObject(response.body()!!.toString())
                            // The whole response, bank fields included, goes to the error log.
                            Log.e("res","            $rootObject")
                            pDialog.dismiss()
                            if (rootObject.getString("status") == "true") {
                                    // An empty array leaves the input and the fields as they were.
                                    // With several entries, each one overwrites the previous, so
                                    // the last entry wins.
                                    val payment_details = rootObject.getJSONArray("payment_details")
                                    for (j in 0 until payment_details.length()) {
                                        val paymentObject = payment_details.getJSONObject(j)
                                        bank_detail_id=paymentObject.getString("bank_detail_id")
                                        bank_name=paymentObject.getString("bank_name")
                                        branch_address=paymentObject.getString("branch_address")
                                        ac_holder_name=paymentObject.getString("ac_holder_name")
                                        ac_number=paymentObject.getString("ac_number")
                                        ifsc_code=paymentObject.getString("ifsc_code")
                                        paytm_number=paymentObject.getString("paytm_number")
                                        google_pay_number=paymentObject.getString("google_pay_number")
                                        phone_pay_number=paymentObject.getString("phone_pay_number")
                                        // The PhonePe number is saved as "phonepenumber" in
                                        // "MyPrf" for every entry, whatever upi_type is.
                                        val pref = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                                        val editor = pref.edit()
                                        editor.putString("phonepenumber", paymentObject.getString("phone_pay_number"))
                                        editor.apply()
                                        editor.commit()
                                        // Same choice as in apiadduserupidetails: "1" gives Paytm,
                                        // "2" gives Google Pay, and anything else gives PhonePe.
                                        if (upi_type=="1"){
                                            edtphone1.setText(paytm_number)
                                        }
                                        else if (upi_type=="2"){
                                            edtphone1.setText(google_pay_number)
                                        }
                                        else{
                                            edtphone1.setText(phone_pay_number)
                                        }
                                    }
                                }
                                else {
                                    // A status other than "true" leaves the input unchanged and
                                    // shows only the server's msg.
                                    Snackbar.make(
                                        mainrelay,
                                        rootObject.getString("msg"),
                                        Snackbar.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                            // Same handling of error codes as the save call: 500 gets a specific
                            // toast and other codes a generic one.
                            pDialog.dismiss()
                            if(response.code()==500){
                                Toast.makeText(this@Phonepe, "Internal server error", Toast.LENGTH_SHORT).show()
                            }else{
                                Toast.makeText(this@Phonepe, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                            }
                    }
                    }

                    // On failure the dialog is hidden, and the input keeps whatever it held.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                        pDialog.dismiss()
                        Toast.makeText(this@Phonepe, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        }else{
            // With no connection the fetch is skipped, so the input stays empty until the user
            // types a number.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
