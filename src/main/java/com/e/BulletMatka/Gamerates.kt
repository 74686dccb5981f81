/*
 * Loads the game rates from the server and shows each one as a "first - second" pair in its own
 * text view. onCreate binds the views and reads the stored user id. It creates the progress dialog
 * and then calls apigamerates. apigamerates checks connectivity, posts a body holding only the app
 * key, and waits for the asynchronous reply. The progress dialog is dismissed on every outcome: a
 * successful response, a non-2xx code, or a failure. Errors are reported by Snackbar on mainrelay
 * or by Toast.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Gamerates : AppCompatActivity() {

    lateinit var imgback : ImageView
    lateinit var tvsinglevalue : TextView
    lateinit var tvjodivalue : TextView
    lateinit var tvsinglepana : TextView
    lateinit var tvdoublevalue : TextView
    lateinit var tvtriplepana : TextView
    lateinit var tvhalfsangam : TextView
    lateinit var tvfullsangam : TextView
    lateinit var mainrelay : RelativeLayout
    lateinit var pDialog: ProgressDialog
    lateinit var tvspmotor : TextView
    lateinit var tvdpmotor : TextView
    var userid: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gamerates)
        imgback  = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        mainrelay = findViewById(R.id.mainrelay)
        tvsinglevalue = findViewById(R.id.tvsinglevalue)
        tvjodivalue = findViewById(R.id.tvjodivalue)
        tvsinglepana = findViewById(R.id.tvsinglepana)
        tvdoublevalue = findViewById(R.id.tvdoublevalue)
        tvtriplepana = findViewById(R.id.tvtriplepana)
        tvhalfsangam = findViewById(R.id.tvhalfsangam)
        tvfullsangam = findViewById(R.id.tvfullsangam)
        tvspmotor = findViewById(R.id.tvspmotor)
        tvdpmotor = findViewById(R.id.tvdpmotor)

        // Reads user_id from the private "MyPrf" preferences; userid becomes null when the key was
        // never saved.
        val sharedpreferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = sharedpreferences.getString("user_id", null)

        // The dialog is created and hidden at once, so it only appears when apigamerates calls
        // show().
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        apigamerates()
    }

    fun apigamerates(){
        // Without a connection no request is made, and only the "No Internet Connection" Snackbar
        // is shown.
        if(AppUtils.isNetworkAvailable(this)){
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            val jsonCall: Call<JsonObject> = AppUtils.getService().apigamerates(jsonObject)
            // Retrofit on Android delivers these callbacks on the main thread, which is why the
            // views are updated directly inside them.
            jsonCall.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The !! throws if a successful response has an empty body.
                        val jsonObject1 = response.body()!!
                        // Converts the Gson JsonObject to an org.json JSONObject through its
                        // string form, so that getString and getJSONArray can be used below.
                        val jsonObject = JSONObject(jsonObject1.toString())
                        pDialog.dismiss()
                        // Status is compared as text; org.json getString also turns a boolean true
                        // into "true", so either form matches.
                        val status = jsonObject.getString("status")
                        if (status == "true"){
                            val gameRates = jsonObject.getJSONArray("game_rates")
                            // Each element writes to the same views, so with several elements the
                            // last one wins. An empty array leaves the text from the layout
                            // unchanged.
                            for (pos in 0 until gameRates.length()){
                                val jsonData = gameRates.getJSONObject(pos)
                                // For example, single_digit_val_1 "10" and single_digit_val_2 "95"
                                // display as "10 - 95". A missing key makes getString throw.
                                tvsinglevalue.setText(jsonData.getString("single_digit_val_1") + " - " + jsonData.getString("single_digit_val_2"))
                                tvjodivalue.setText(jsonData.getString("jodi_digit_val_1") + " - " + jsonData.getString("jodi_digit_val_2"))
                                tvsinglepana.setText(jsonData.getString("single_pana_val_1") + " - " + jsonData.getString("single_pana_val_2"))
                                tvdoublevalue.setText(jsonData.getString("double_pana_val_1") + " - " + jsonData.getString("double_pana_val_2"))
                                tvtriplepana.setText(jsonData.getString("tripple_pana_val_1") + " - " + jsonData.getString("tripple_pana_val_2"))
                                tvhalfsangam.setText(jsonData.getString("half_sangam_val_1") + " - " + jsonData.getString("half_sangam_val_2"))
                                tvfullsangam.setText(jsonData.getString("full_sangam_val_1") + " - " + jsonData.getString("full_sangam_val_2"))
                            }
                        }
                        else{
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // A 500 gets its own message; every other non-2xx code gets the generic
                        // one.
                        if (response.code() == 500) {
                            Toast.makeText(this@Gamerates, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(
                                this@Gamerates,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Called when no response arrives at all; t.message can be null, in which case the
                // Toast has no useful text.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Gamerates, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        }else{
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection",Snackbar.LENGTH_SHORT).show()
        }
    }
}
