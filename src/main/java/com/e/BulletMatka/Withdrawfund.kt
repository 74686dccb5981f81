/*
 * Runs the screen where a user asks to withdraw wallet points. On start it fires three Retrofit
 * calls through AppUtils.service, for wallet balance, payment methods and withdrawal history, and
 * each callback writes its result into fields and views. The payment-method response sets min_amt
 * and fills three position-aligned lists with a placeholder at index 0. The history response sets
 * request_status. The Next button checks the entered points against these fields and, if every
 * check passes, hands the method and points to SecurityPin and closes this screen. Pulling to
 * refresh re-runs the method and history calls.
 */
package com.e.BulletMatka

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e.BulletMatka.Adapters.WithdrawTransactionAdapter
import com.e.BulletMatka.Models.WithdrawTransactionModel
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Withdrawfund  : AppCompatActivity()
{
    /**
     * Views are bound in onCreate, and every method below touches them only after that point.
     */
    lateinit var btnnext : AppCompatButton
    lateinit var imgback: ImageView
    lateinit var mainrelay : RelativeLayout
    lateinit var paymentspin : Spinner
    lateinit var edtpoints : EditText
    lateinit var tvbalance: TextView
    lateinit var textmin : TextView
    lateinit var opentime : TextView
    lateinit var closetime : TextView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var pDialog: ProgressDialog
    /**
     * Read from shared preferences and sent as user_id in every request body.
     */
    var userid: String? = ""
    /**
     * Holds the paymenttype entry for the spinner position last selected, so "0" means the
     * placeholder is still chosen.
     */
    var selectedpaymenttype: String? = ""
    /**
     * The three lists are filled together from one response, so index i in each describes the same
     * method and index 0 is the placeholder.
     */
    internal var paymenttype: MutableList<String> = ArrayList()
    internal var paymentname: MutableList<String> = ArrayList()
    internal var paymentvalue: MutableList<String> = ArrayList()
    /**
     * Stays 0 until the payment-method response arrives, so until then any non-negative amount
     * passes the minimum check.
     */
    var min_amt =0
    /**
     * Copied from last_request_status in the history response. The Next button treats "0" as a
     * request already pending.
     */
    var request_status: String? = ""
    /**
     * Only displayed in tvbalance and never compared with the entered points.
     */
    var wallet_amt: String? = ""
    /**
     * Backs the history RecyclerView. It is cleared before each reload so rows are not duplicated.
     */
    val withdrawTransactionModel = ArrayList<WithdrawTransactionModel>()
    lateinit var rvtransaction : RecyclerView
    lateinit var tvdata : ImageView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawfund)

        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        mainrelay = findViewById(R.id.mainrelay)
        paymentspin = findViewById(R.id.paymentspin)
        edtpoints = findViewById(R.id.edtpoints)
        tvbalance = findViewById(R.id.tvbalance)
        btnnext = findViewById(R.id.btnnext)
        tvdata = findViewById(R.id.tvdata)
        rvtransaction = findViewById(R.id.rvtransaction)
        // Declares that item changes will not resize the list itself.
        rvtransaction.setHasFixedSize(true)
        rvtransaction.setLayoutManager(LinearLayoutManager(this@Withdrawfund, LinearLayoutManager.VERTICAL, false))

        var preferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        // The value is null if nothing was stored. It is still sent as user_id in that case.
        userid = preferences.getString("user_id", null)
        pDialog = Progressbar.progressDialog(this@Withdrawfund)
        // Hidden straight away so that it only appears when a network call shows it.
        pDialog.dismiss()

        paymentspin.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // The spinner's adapter is built from paymentname, and the position indexes
            // paymenttype, which is aligned with it.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedpaymenttype = paymenttype[position]
                if (!selectedpaymenttype.equals("0")) {
                }
            }
        })

        // Focusing the points field and asking for the soft keyboard lets the user type at once.
        edtpoints.requestFocus()
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtpoints, InputMethodManager.SHOW_IMPLICIT)

        btnnext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                // The checks run in order and the first failure wins. The empty check must come
                // before toDouble, which throws on an empty string.
                if (edtpoints.text.length == 0) {
                    Snackbar.make(mainrelay, "Enter points", Snackbar.LENGTH_SHORT)
                        .show()
                }else if (edtpoints.text.toString().toDouble() < min_amt) {
                    Snackbar.make(mainrelay, "Minimum Points must be greater then " + min_amt.toString(), Snackbar.LENGTH_SHORT)
                        .show()
                }else if (selectedpaymenttype.equals("0")) {
                    Snackbar.make(mainrelay, "Please select your payment method", Snackbar.LENGTH_SHORT)
                        .show()
                }else if (request_status.equals("0")) {
                    Snackbar.make(mainrelay, "your request is already pending.", Snackbar.LENGTH_SHORT)
                        .show()
                }
                else
                {
                    val intent = Intent(this@Withdrawfund,SecurityPin::class.java)
                    // Passes the server's type code for the chosen method, not its display name or
                    // value.
                    intent.putExtra("paymentmethod",selectedpaymenttype)
                    intent.putExtra("point",edtpoints.text.toString().trim())
                    intent.putExtra("screen","2")
                    startActivity(intent)
                    Log.e("intent",intent.toString())
                    // Finishing here means Back from SecurityPin does not return to this screen.
                    finish()
                    overridePendingTransition(
                        R.anim.fadein,
                        R.anim.fadeout
                    )
                }
            }
        })

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        // The indicator starts hidden, and the network callbacks also set it back to false.
        mSwipeRefreshLayout.setRefreshing(false)
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Retrofit delivers callbacks on the main thread, and this listener runs there
                // too, so the clears below finish before either response adds new entries.
                apiuserpaymentmethodlist()
                apiuserwithdrawtransactionhistory()
                paymentname.clear()
                // the payment lists must stay aligned by position with paymentname
                paymenttype.clear()
                paymentvalue.clear()
                withdrawTransactionModel.clear()
                // The indicator stops at once; the progress dialog the calls show covers the wait.
                mSwipeRefreshLayout.setRefreshing(false)
            }
        })

        // The three calls are independent and run in parallel. The list and history calls share
        // pDialog, so the first of them to answer dismisses it.
        apiuserwalletbalance()
        apiuserpaymentmethodlist()
        apiuserwithdrawtransactionhistory()
    }


    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus.
     */
    private fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            currentFocus!!.windowToken,
            0
        )
    }

    /**
     * Posts app_key and user_id and shows the returned wallet_amt. It does not show the progress
     * dialog, so it can finish without any wait indicator.
     */
    fun apiuserwalletbalance(){
        if(AppUtils.isNetworkAvailable(this)){
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("user_id",userid)
            AppUtils.service.apiuserwalletbalance(params).enqueue(object :Callback<JsonObject>{
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Toast.makeText(this@Withdrawfund,t.message,Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if(response.isSuccessful){
                        // Retrofit parses the body into a Gson JsonObject. It is turned back into
                        // a string and reparsed with org.json for the getString lookups.
                        val jsonString = response.body()!!.toString()
                        val mainObject = JSONObject(jsonString)
                        // The server reports success as the string "true" in status. Any other
                        // value shows the server's msg instead.
                        if(mainObject.getString("status") == "true"){
                            wallet_amt = mainObject.getString("wallet_amt")
                            tvbalance.setText(wallet_amt)
                        }else{
                            Snackbar.make(mainrelay,mainObject.getString("msg"),Snackbar.LENGTH_SHORT).show()
                        }
                    }else{
                        // A 500 status gets its own message, and every other non-2xx code gets the
                        // generic one.
                        if (response.code() == 500) {
                            Toast.makeText(this@Withdrawfund,"Internal server error",Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Withdrawfund,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.",Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            })
        }else{
            Snackbar.make(mainrelay,"No Internet Connection",Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the withdrawal methods and the minimum amount, then rebuilds the spinner from them.
     * This call is the only place the payment lists and min_amt are filled.
     */
    fun apiuserpaymentmethodlist(){
        if(AppUtils.isNetworkAvailable(this)){
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("user_id",userid)
            AppUtils.service.apiuserpaymentmethodlist(params).enqueue(object :Callback<JsonObject>{
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Withdrawfund,t.message,Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if(response.isSuccessful){
                        mSwipeRefreshLayout.setRefreshing(false)
                        val jsonString = response.body()!!.toString()
                        val mainObject = JSONObject(jsonString)
                        pDialog.dismiss()
                        // min_amt arrives as a string and is parsed to Int. The button compares it
                        // against the entered amount as a Double.
                        min_amt = mainObject.getString("min_amt").toInt()
                        val jsonArray = mainObject.getJSONArray("result")
                        for (i in 0 until jsonArray.length())
                        {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Example: {name:"Bank", value:"1234", type:"2"} adds "Bank ( 1234 )"
                            // to paymentname, "2" to paymenttype and "1234" to paymentvalue.
                            paymentname.add(jsonObject.getString("name") + " ( " + jsonObject.getString("value") + " )")
                            paymenttype.add(jsonObject.getString("type"))
                            paymentvalue.add(jsonObject.getString("value"))
                        }
                        // The placeholders are inserted at index 0 after the loop, which shifts
                        // every server entry up by one. With two methods each list holds three
                        // items, and position 1 is the first real method.
                        paymenttype.add(0, "0")
                        paymentname.add(0, "Select Payment Method")
                        paymentvalue.add(0, "nothing")

                        // ArrayAdapter keeps a reference to paymentname itself, so clearing that
                        // list on refresh also empties the spinner's data.
                        val spinnerArrayAdapter: ArrayAdapter<String> =
                            object : ArrayAdapter<String>(
                                this@Withdrawfund,
                                R.layout.spiner_row1,
                                paymentname
                            ) {
                                // Disabling position 0 keeps the placeholder out of the dropdown
                                // choices. It is still the initial selection, so selectedpaymenttype
                                // stays "0" until the user picks a real method.
                                override fun isEnabled(position: Int): Boolean {
                                    return if (position == 0) {
                                        false
                                    } else {
                                        true
                                    }
                                }

                                // Greys the placeholder row and draws real methods in black, to
                                // match its disabled state.
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val view =
                                        super.getDropDownView(position, convertView, parent)
                                    // The cast holds because the root view of
                                    // android.R.layout.simple_spinner_dropdown_item is a
                                    // CheckedTextView, which is a TextView.
                                    val tv = view as TextView
                                    if (position == 0) {
                                        tv.setTextColor(Color.GRAY)
                                    } else {
                                        tv.setTextColor(Color.BLACK)
                                    }
                                    return view
                                }
                            }
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        // Setting the adapter selects position 0, which fires onItemSelected and
                        // resets selectedpaymenttype to "0".
                        paymentspin.setAdapter(spinnerArrayAdapter)
                    }else{
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(this@Withdrawfund,"Internal server error",Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Withdrawfund,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.",Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            })
        }else{
            pDialog.dismiss()
            Snackbar.make(mainrelay,"No Internet Connection",Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends a withdrawal for the given amount using the currently selected method type, then shows
     * the server's msg as the result.
     */
    fun apiuserwithdrawfundrequest(amount : String){
        if(AppUtils.isNetworkAvailable(this)){
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("request_amount",amount)
            params.addProperty("user_id",userid)
            // Sends selectedpaymenttype as it stands, which is "0" if the placeholder is still
            // selected.
            params.addProperty("payment_method",selectedpaymenttype)
            AppUtils.service.apiuserwithdrawfundrequest(params).enqueue(object :Callback<JsonObject>{
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Withdrawfund,t.message,Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if(response.isSuccessful){
                        val jsonString = response.body()!!.toString()
                        val mainObject = JSONObject(jsonString)
                        pDialog.dismiss()
                        // Both branches show the server's msg. The only difference between them is
                        // the status value.
                        if(mainObject.getString("status") == "true"){
                            Snackbar.make(mainrelay,mainObject.getString("msg"),Snackbar.LENGTH_SHORT).show()
                        }else{
                            Snackbar.make(mainrelay,mainObject.getString("msg"),Snackbar.LENGTH_SHORT).show()
                        }
                    }else{
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(this@Withdrawfund,"Internal server error",Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Withdrawfund,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }else{
            pDialog.dismiss()
            Snackbar.make(mainrelay,"No Internet Connection",Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Reloads the withdrawal history into the RecyclerView and refreshes request_status, which
     * gates the Next button.
     */
    fun apiuserwithdrawtransactionhistory()
    {
        // Clearing before the network check empties the list even when offline. The adapter is
        // only replaced on a successful response, so the screen is not redrawn here.
        withdrawTransactionModel.clear()
        if(AppUtils.isNetworkAvailable(this))
        {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("user_id",userid)
            AppUtils.service.apiuserwithdrawtransactionhistory(params).enqueue(object : Callback<JsonObject>{
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Withdrawfund,t.message,Toast.LENGTH_SHORT).show()
                    Log.e("cc","      "+t.message)
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if(response.isSuccessful)
                    {
                        val jsonString = response.body()!!.toString()
                        val mainObject = JSONObject(jsonString)
                        pDialog.dismiss()
                        // Read before the status check, so request_status updates even when the
                        // server reports no history.
                        request_status = mainObject.getString("last_request_status")
                        mSwipeRefreshLayout.setRefreshing(false)
                        if(mainObject.getString("status") == "true")
                        {
                            // tvdata marks an empty history. It is hidden once the server reports
                            // data.
                            tvdata.visibility = View.GONE
                            val jsonArray = mainObject.getJSONArray("withdrawdata")
                            for (i in 0 until jsonArray.length())
                            {
                                val jsonObject = jsonArray.getJSONObject(i)
                                // The fifteen fields are passed in the order the
                                // WithdrawTransactionModel constructor takes them, so reordering
                                // these lines would mismatch the fields.
                                withdrawTransactionModel.add(
                                    WithdrawTransactionModel(
                                        jsonObject.getString("request_amount"),
                                        jsonObject.getString("request_number"),
                                        jsonObject.getString("request_status"),
                                        jsonObject.getString("payment_method"),
                                        jsonObject.getString("bank_name"),
                                        jsonObject.getString("branch_address"),
                                        jsonObject.getString("ac_holder_name"),
                                        jsonObject.getString("ac_number"),
                                        jsonObject.getString("ifsc_code"),
                                        jsonObject.getString("paytm_number"),
                                        jsonObject.getString("google_pay_number"),
                                        jsonObject.getString("phone_pay_number"),
                                        jsonObject.getString("remark"),
                                        jsonObject.getString("payment_receipt"),
                                        jsonObject.getString("insert_date")
                                    )
                                )
                            }
                            // A new adapter is built on each successful response, which replaces
                            // whatever the RecyclerView showed before.
                            val withdrawTransactionAdapter = WithdrawTransactionAdapter(this@Withdrawfund, withdrawTransactionModel)
                            rvtransaction.setAdapter(withdrawTransactionAdapter)
                            withdrawTransactionAdapter.setItemClickListener(object : WithdrawTransactionAdapter.ItemClickListener
                            {
                                override fun onItemClick(view: View, request_amount: String, request_number: String) {

                                }
                            })
                        }else{
                            // Shows the empty-history image and the server's explanation when
                            // status is not "true".
                            tvdata.visibility = View.VISIBLE
                            Snackbar.make(mainrelay,mainObject.getString("msg"),Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    else
                    {
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(this@Withdrawfund,"Internal server error",Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Withdrawfund,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })

        }else{
            pDialog.dismiss()
            Snackbar.make(mainrelay,"No Internet Connnection",Snackbar.LENGTH_SHORT).show()
        }

    }



}
