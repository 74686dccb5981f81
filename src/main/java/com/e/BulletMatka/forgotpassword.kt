/*
 * First step of password recovery. It takes a mobile number, checks its length, and posts it with
 * the app key to AppUtils.service.apiforgetmobile. On a "true" status it opens otpforgot with the
 * returned "otp" and the number as extras, then finishes itself so Back does not return here.
 * Every other outcome dismisses the progress dialog and shows a toast.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class forgotpassword : AppCompatActivity() {
    private lateinit var gobtn: RelativeLayout
    private lateinit var et_forgot: EditText
    private lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpassword)
        // The dialog is created and dismissed so it starts hidden and can be shown per request.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        et_forgot=findViewById(R.id.et_forgot)
        gobtn=findViewById(R.id.gobtn)

        gobtn.setOnClickListener {

            if (et_forgot.length()==0){
                Toast.makeText(this,"Please Enter Mobile Number",Toast.LENGTH_SHORT).show()
            }
            else if (et_forgot.length()<10){
                Toast.makeText(this,"Please enter a valid phone number",Toast.LENGTH_SHORT).show()
            }else{



                // The value is trimmed after the length check, so an input of "1234567890 " passes
                // at 11 characters and is sent as 10.
                apiforgetcheckmobile(et_forgot.getText().toString().trim())

            }


        }





    }


    private fun apiforgetcheckmobile(
        mobilenumber: String) {
        // When offline, nothing is sent and only a toast appears.
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("mobile", mobilenumber)


            AppUtils.service.apiforgetmobile(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val json = response.body()!!.toString()
                        val jobj = JSONObject(json)
                        // Any status other than the string "true" shows the server's "msg"
                        // instead.
                        if (jobj.getString("status") == "true") {
                       pDialog.dismiss()

                            val intent = Intent(this@forgotpassword, otpforgot::class.java)
                            // The OTP from the response and the entered number are handed to
                            // otpforgot for the next step.
                            intent.putExtra("otp",jobj.getString("otp"))
                            intent.putExtra("mobile",mobilenumber)
                            startActivity(intent)
                            // finish() removes this screen from the back stack, and the fade
                            // transition then applies to the switch.
                            finish()
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)

                        } else  {
                            pDialog.dismiss()
                            Toast.makeText(this@forgotpassword, jobj.getString("msg"), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Dismissed once here for both error branches, which differ only in the
                        // message.
                        pDialog.dismiss()

                        if (response.code()==500)  {
                            Toast.makeText(this@forgotpassword, "Internal server error", Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(this@forgotpassword, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()

                        }
                    }
                }

                // Network or conversion failures show the throwable's message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@forgotpassword, t.message, Toast.LENGTH_SHORT).show()
                }
            })


        } else {
            pDialog.dismiss()
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

}
