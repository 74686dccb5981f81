/*
 * Shows the signed-in user's wallet: current balance, withdraw window, transaction history, and
 * buttons that open add-funds, withdraw, transfer and payment-detail screens. onCreate binds
 * views, reads the user id and a withdraw flag from the "MyPrf" preferences, wires the buttons,
 * then fires the balance and history requests together. Both requests post a JSON body with the
 * app key and user id through AppUtils.service and report back on Retrofit callbacks. They share
 * one progress dialog and the swipe layout. The balance callback also decides what the transfer
 * button does, so that button has no listener until a balance response succeeds.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e.BulletMatka.Adapters.WalletAdapter
import com.e.BulletMatka.Models.WalletModel
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Wallet : AppCompatActivity() {
    lateinit var textmin: TextView
   lateinit var transferbtn: RelativeLayout
    /**
     * Filled from the "user_id" preference in onCreate and sent as user_id in both requests; it
     * stays null if that key was never saved.
     */
    var userid: String? = ""
    private lateinit var addfundsbtn: AppCompatButton
    /**
     * Set from transfer_point_status on each successful balance response; the value "0" makes the
     * transfer button show a refusal instead of opening the transfer screen.
     */
    var tferstatus: String = ""
    var wallet_amt: String? = ""
    /**
     * Stored from the balance response but not shown or checked anywhere in this class.
     */
    var min_withdrawal: String? = ""
    var amountstatus: String? = ""
    var transactionid1: String? = ""
    var mobile_no: String? = ""
    private lateinit var paytmbtn: RelativeLayout
    private lateinit var phonepebtn: RelativeLayout
    private lateinit var googlepaybtn: RelativeLayout
    private lateinit var bankbtn: RelativeLayout
    var withdraw_open_time: String? = ""
    var withdraw_close_time: String? = ""

    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var buttonwith: RelativeLayout
    lateinit var rvtransaction: RecyclerView
    var amount: String? = ""
    /**
     * Rows parsed from the history response; the list adapter is built over this same list, and
     * each history response appends to it.
     */
    val noticeModel = ArrayList<WalletModel>()

    lateinit var topuprelay: RelativeLayout
    lateinit var withoptions: RelativeLayout

    lateinit var tvamount: TextView
    lateinit var tvtitle: TextView
    lateinit var tvdate: TextView
    lateinit var imgback: ImageView
    lateinit var withdrawtimimgs: TextView
    lateinit var withdrawtimimgs2 :TextView
    lateinit var tvbalance: TextView
    lateinit var btndraw: RelativeLayout
    lateinit var mainrelay: RelativeLayout
    /**
     * Created once in onCreate and shown or dismissed by both network calls, so the two requests
     * share one dialog.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Holds the stored "withdrawstatus" preference as text; onCreate reads it once to choose what
     * the withdraw button does.
     */
    var withdrawstaus: String=""


    /**
     * Order matters: views and the preference values must be bound before the two requests at the
     * end, because the callbacks write into those views and the requests send userid.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener(object:View.OnClickListener{

            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        addfundsbtn = findViewById(R.id.addfundsbtn)
        paytmbtn = findViewById(R.id.paytmbtn)
        phonepebtn = findViewById(R.id.phonepebtn)
        googlepaybtn = findViewById(R.id.googlepaybtn)
        bankbtn = findViewById(R.id.bankbtn)
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue)
        mSwipeRefreshLayout.isRefreshing = false
        rvtransaction = findViewById(R.id.rvtransaction)
        rvtransaction.setHasFixedSize(true)
        rvtransaction.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener(object:View.OnClickListener{

            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })




        addfundsbtn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                val intent = Intent(this@Wallet, AddFunds::class.java)
                this@Wallet.startActivity(intent)
            }
        })

        paytmbtn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                val intent = Intent(this@Wallet, Paytm::class.java)
                this@Wallet.startActivity(intent)
            }
        })
        phonepebtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@Wallet, Phonepe::class.java)
                this@Wallet.startActivity(intent)
            }
        })
        googlepaybtn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@Wallet, gpay::class.java)
                this@Wallet.startActivity(intent)
            }
        })

        bankbtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@Wallet, bankdetails::class.java)
                this@Wallet.startActivity(intent)
            }
        })

        withdrawtimimgs = findViewById(R.id.withdrawtimings)
        withdrawtimimgs2 = findViewById(R.id.withdrawtimings2)
        tvbalance = findViewById(R.id.tvbalance)
        mainrelay = findViewById(R.id.mainrelaywallet)
        // Both the user id and the withdraw flag come from this preferences file, written
        // elsewhere.
        val sharedPreferences: SharedPreferences = this.getSharedPreferences("MyPrf", MODE_PRIVATE)
        pDialog = Progressbar.progressDialog(this)
        // getString returns null when the key is missing, and toString turns that into the text
        // "null". Since only "0" blocks withdrawal, a missing flag opens the withdraw screen.
        withdrawstaus = sharedPreferences.getString("withdrawstatus", null).toString()
        pDialog.dismiss()
        userid = sharedPreferences.getString("user_id", null)

        Log.e("transactionid1", "          " + transactionid1  + "       " + amountstatus)

        btndraw = findViewById(R.id.withdrawbutton)

        // Decided once when the screen is created; a later balance refresh does not change the
        // withdraw button, only the transfer button.
        if (withdrawstaus == "0") {

            btndraw.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    Toast.makeText(this@Wallet, "You can withdraw only in Given time", Toast.LENGTH_SHORT).show()
                }
            })

        }else{

            btndraw.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@Wallet, Withdrawfund::class.java)
                this@Wallet.startActivity(intent)
            }
        })
        }


        pDialog.dismiss()

        // Refresh reloads only the balance, not the history. The spinner stops at once; the
        // progress dialog the balance call shows covers the wait.
        mSwipeRefreshLayout.setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                apiuserwalletbalance()
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
        // The two requests run at the same time, and neither waits for the other.
        apiuserwalletbalance()
        apiwallettransactionhistory()

    }

    /**
     * Requests the balance. On status "true" it updates the balance, the withdraw open and close
     * text, and the transfer button. On status other than "true" it shows the server's msg. On an
     * HTTP error or network failure it shows a toast. Without a network it shows a snackbar and
     * sends nothing.
     */
    fun apiuserwalletbalance() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val request = JsonObject()
            request.addProperty("app_key", AppUtils.apiKey)
            request.addProperty("user_id", userid)
            val call: Call<JsonObject> = AppUtils.service.apiuserwalletbalance(request)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The Gson body is turned back into text and parsed with org.json;
                        // getString throws JSONException if a listed key is absent, and that
                        // exception is raised inside this callback.
                        val jsonObject = JSONObject(response.body()!!.toString())
                        mSwipeRefreshLayout.isRefreshing = false
                        if (jsonObject.getString("status") == "true") {
                            pDialog.dismiss()
                            // All five fields are read before any view is touched, so one missing
                            // key leaves the old balance and timings on screen.
                            wallet_amt = jsonObject.getString("wallet_amt")
                            tferstatus = jsonObject.getString("transfer_point_status")
                            min_withdrawal = jsonObject.getString("min_withdrawal")
                            withdraw_open_time = jsonObject.getString("withdraw_open_time")
                            withdraw_close_time = jsonObject.getString("withdraw_close_time")

                            tvbalance.setText(wallet_amt)
                            // Example: withdraw_open_time "10:00" shows as "Withdraw Open =
                            // 10:00"; the times are displayed as sent and not checked here.
                            withdrawtimimgs.setText("Withdraw Open = $withdraw_open_time")
                            withdrawtimimgs2.setText("Withdraw Close = $withdraw_close_time")

                            // A new listener replaces the old one on each successful response, so
                            // a pull-to-refresh can switch the transfer button between refusing
                            // and opening the transfer screen.
                            if (tferstatus == "0"){
                                findViewById<RelativeLayout>(R.id.transferbtn).setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(v: View?) {

                                        Toast.makeText(this@Wallet, "You are not allowed to transfer points", Toast.LENGTH_SHORT).show()
                                    }
                                })
                            }
                            else{
                                findViewById<RelativeLayout>(R.id.transferbtn).setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        val intent = Intent(this@Wallet, transferpoints::class.java)
                                        this@Wallet.startActivity(intent)
                                    }
                                })
                            }



                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Only HTTP 500 gets its own message; every other unsuccessful code, such
                        // as 404, shows the general server-problem toast.
                        if (response.code() == 500 ) {
                            Toast.makeText(this@Wallet, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Wallet, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Called for transport errors such as timeouts or no route, not for HTTP error
                // codes; the toast text is the throwable's own message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Wallet, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Dismissing here is harmless when the dialog was never shown, since this branch skips
            // pDialog.show().
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Requests the transaction history and shows it in the list. Unlike the balance call, it
     * dismisses the dialog as soon as a successful HTTP response arrives, before checking status.
     */
    fun apiwallettransactionhistory() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val request = JsonObject()
            request.addProperty("app_key", AppUtils.apiKey)
            request.addProperty("user_id", userid)

            val call: Call<JsonObject> = AppUtils.service.apiwallettransactionhistory(request)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        mSwipeRefreshLayout.isRefreshing = false
                        val jsonObject = JSONObject(response.body()!!.toString())

                        pDialog.dismiss()
                        if (jsonObject.getString("status") == "true") {
                            // An empty transaction_history array adds no rows but still sets an
                            // adapter, so the list shows nothing.
                            val records = jsonObject.getJSONArray("transaction_history")
                            for (i in 0 until records.length()) {

                                // Every one of the eight keys must be present on each record; one
                                // missing key throws and stops the loop, and the rows already
                                // added do not reach the screen because the adapter is set only
                                // after the loop.
                                val transaction = records.getJSONObject(i)
                                val transaction_id = transaction.getString("transaction_id")
                                val amount = transaction.getString("amount")
                                val transaction_type = transaction.getString("transaction_type")
                                val transaction_note = transaction.getString("transaction_note")
                                val transfer_note = transaction.getString("transfer_note")
                                val amount_status = transaction.getString("amount_status")
                                val insert_date = transaction.getString("insert_date")
                                val tx_request_number = transaction.getString("tx_request_number")
                                // Fields are passed in the order the WalletModel constructor takes
                                // them; swapping two string arguments would still compile.
                                noticeModel.add(WalletModel(transaction_id,amount,transaction_type,transaction_note,transfer_note,amount_status,insert_date,tx_request_number))
                            }
                            // A new adapter is made for each response over the shared list, so any
                            // rows from an earlier response stay above the new ones.
                            val adapter = WalletAdapter(this@Wallet, noticeModel)
                            rvtransaction.adapter = adapter
                        } else {
                            // Status was not "true", so the server's msg is shown and the list
                            // keeps whatever it already had.
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Same status-code split as the balance call: only 500 gets its own
                        // message.
                        if (response.code() == 500 ) {
                            Toast.makeText(this@Wallet, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Wallet, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Reached only for transport failures; the list is left unchanged.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Wallet, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

}
