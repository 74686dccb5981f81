/*
 * Shows the signed-in user's wallet transaction history as a vertical list and also fetches the
 * wallet balance details. On creation, and again on each swipe-to-refresh, it sends two
 * independent asynchronous requests. Each request carries the app key and the user id read from
 * shared preferences. Both requests share one progress dialog: each shows it before sending and
 * dismisses it when its reply or failure arrives. The balance reply only fills fields, while the
 * history reply rebuilds the WalletModel list and binds a fresh WalletAdapter. Replies whose
 * status is not "true" show the server's msg in a Snackbar on the root layout.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e.BulletMatka.Adapters.WalletAdapter
import com.e.BulletMatka.Models.WalletModel
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Wallethistory : AppCompatActivity() {

    lateinit var imgback: ImageView
    lateinit var rvtransaction: RecyclerView
    lateinit var mainrelay: RelativeLayout
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var pDialog: ProgressDialog
    lateinit var img: ImageView
    lateinit var tvtitle: TextView
    lateinit var tvamount: TextView
    lateinit var tvdate: TextView
    lateinit var transferbtn: Button
    lateinit var topuprelay: RelativeLayout
    lateinit var withdrawtimimgs2: TextView



    /**
     * Filled once in onCreate from the "user_id" preference and sent as user_id in both requests.
     * It stays null when that key is absent.
     */
    var userid:String? = ""
    var tferstatus = ""
    var wallet_amt:String? = ""
    var min_withdrawal:String? = ""
    var amountstatus:String? = ""
    var transactionid1:String? = ""
    var mobile_no:String? = ""
    var withdraw_open_time:String? = ""
    var withdraw_close_time:String? = ""
    var amount:String? = ""

    /**
     * Backing list for the adapter. Each successful history reply clears and refills it in place,
     * so it holds only the latest reply's entries.
     */
    val noticeModel = ArrayList<WalletModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallethistory)

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.apppink)
        mSwipeRefreshLayout.isRefreshing = false

        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        rvtransaction = findViewById(R.id.rvtransaction)
        rvtransaction.setHasFixedSize(true)
        rvtransaction.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mainrelay = findViewById(R.id.mainrelaywallt)

        val sharedPreferences: SharedPreferences = this.getSharedPreferences("MyPrf", Context.MODE_PRIVATE)

        // The dialog is built once here and kept hidden. Both request methods later show and
        // dismiss this same instance. It must exist before the calls below run, because touching
        // an uninitialised lateinit property throws.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        userid = sharedPreferences.getString("user_id",null)

        Log.e("transactionid1","          "  + transactionid1 + "       " + amountstatus)
        pDialog.dismiss()

        mSwipeRefreshLayout.setOnRefreshListener {
            apiuserwalletbalance()
            apiwallettransactionhistory()
            // The spinner stops at once; the progress dialog the requests show covers the wait.
            mSwipeRefreshLayout.isRefreshing = false

        }
        // The two requests run in parallel and neither waits for the other, so their replies may
        // arrive in either order.
        apiuserwalletbalance()
        apiwallettransactionhistory()


    }

    override fun onBackPressed() {

        super.onBackPressed()
    }

    /**
     * Stores the balance, the minimum withdrawal and the withdraw open and close times in this
     * activity's fields. When the device is offline, no request is sent and only the Snackbar
     * appears.
     */
    fun apiuserwalletbalance(){
        if (AppUtils.isNetworkAvailable(this)) {

            pDialog.show()

            val mparams = JsonObject()
            mparams.addProperty("app_key", AppUtils.apiKey)
            mparams.addProperty("user_id", userid)

            AppUtils.getService().apiuserwalletbalance(mparams).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()

                    Toast.makeText(this@Wallethistory,t.message,Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful){
                        // The Gson body is turned into text and re-parsed with org.json. The reply
                        // must contain status, and on success all four keys read below, because
                        // getString throws when a key is absent.
                        var jsonObject: JSONObject = JSONObject(response.body()!!.toString())

                        mSwipeRefreshLayout.isRefreshing = false
                        // The value is compared as text. A JSON boolean true also matches, because
                        // org.json's getString converts the value to the string "true".
                        if (jsonObject.getString("status") == "true") {
                            pDialog.dismiss()

                            wallet_amt = jsonObject.getString("wallet_amt")
                            min_withdrawal = jsonObject.getString("min_withdrawal")
                            withdraw_open_time = jsonObject.getString("withdraw_open_time")
                            withdraw_close_time = jsonObject.getString("withdraw_close_time")

                        }  else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }
                    }else{
                        pDialog.dismiss()

                        // Any non-2xx reply ends here. Code 500 gets its own message, and every
                        // other code gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(this@Wallethistory,"Internal server error",Toast.LENGTH_SHORT).show()

                        }else{
                            Toast.makeText(this@Wallethistory,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.",Toast.LENGTH_SHORT).show()


                        }
                    }

                }

            })
        }else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }

    }

    /**
     * Replaces the listed transactions with the server's transaction_history array. As with the
     * balance request, nothing is sent while offline.
     */
    fun apiwallettransactionhistory(){
        if (AppUtils.isNetworkAvailable(this)) {

            pDialog.show()

            val mparams = JsonObject()
            mparams.addProperty("app_key", AppUtils.apiKey)
            mparams.addProperty("user_id", userid)

            AppUtils.getService().apiwallettransactionhistory(mparams).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()

                    Toast.makeText(this@Wallethistory,t.message,Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful){
                        mSwipeRefreshLayout.isRefreshing = false
                        var jsonObject: JSONObject = JSONObject(response.body()!!.toString())
                        // The dialog is dismissed before the status check, so both the success
                        // branch and the error branch leave it hidden.
                        pDialog.dismiss()
                        if (jsonObject.getString("status") == "true") {

                            val jsoArray = jsonObject.getJSONArray("transaction_history")
                            // a refresh reloads the whole history, so drop the old entries first
                            noticeModel.clear()
                            // For example, an array of three objects runs k = 0, 1, 2 and appends
                            // three WalletModel entries in server order. An empty array leaves the
                            // list empty, which binds an empty adapter.
                            for (k in 0 until jsoArray.length()) {

                                // This local hides the outer reply object inside the loop, so the
                                // reads below take each field from the k-th entry.
                                var jsonObject = jsoArray.getJSONObject(k)

                                val transaction_id = jsonObject.getString("transaction_id")
                                val amount = jsonObject.getString("amount")
                                val transaction_type = jsonObject.getString("transaction_type")
                                val transaction_note = jsonObject.getString("transaction_note")
                                val transfer_note = jsonObject.getString("transfer_note")
                                val amount_status = jsonObject.getString("amount_status")
                                val insert_date = jsonObject.getString("insert_date")
                                val tx_request_number = jsonObject.getString("tx_request_number")

                                // The constructor arguments follow the order the fields are read
                                // above. Every field is taken as a string, even amount.
                                noticeModel.add(WalletModel(transaction_id, amount, transaction_type, transaction_note, transfer_note, amount_status, insert_date, tx_request_number))

                            }

                            // A new adapter over the same list is set on every success. Binding it
                            // is what displays the refilled entries, without a separate change
                            // notification.
                            var adapter: WalletAdapter? = WalletAdapter(this@Wallethistory, noticeModel)
                            rvtransaction.adapter = adapter

                        }  else {
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }
                    }else{
                        pDialog.dismiss()

                        // As in the balance call, 500 is singled out and any other failing code
                        // shows the generic message.
                        if (response.code() == 500) {
                            Toast.makeText(this@Wallethistory,"Internal server error",Toast.LENGTH_SHORT).show()

                        }else{
                            Toast.makeText(this@Wallethistory,"Server has encountered a problem and needs to close. We are sorry " +
                                    "for the inconvenience.",Toast.LENGTH_SHORT).show()


                        }
                    }

                }

            })
        }else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }

    }
}
