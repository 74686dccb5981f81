/*
 * Loads a user's starline win history for a date range from the server and shows it as a vertical
 * RecyclerView list. onCreate sets both date fields to today in yyyy-MM-dd form, reads the stored
 * user id and starts a first load. The button, swipe-to-refresh and that first call all run
 * apiwininghistorydata. The two picker dialogs only rewrite the text of edtdob and edtdob1, which
 * the request reads when it is sent, so a new range takes effect on the next load. The single
 * bidHistoryModel list is cleared and refilled in place and handed to each adapter built from a
 * successful response.
 */
package com.e.BulletMatka

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e.BulletMatka.Adapters.starlinewinhistoryAdapter
import com.e.BulletMatka.Models.starlinewinhistoryModel
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.StringTokenizer

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class starlinewinhistory : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Shown when the server answers with a status other than "true", and hidden again after a
     * successful load.
     */
    lateinit var tvdata: ImageView
    lateinit var pDialog: ProgressDialog
    lateinit var mainrelay: RelativeLayout
    lateinit var rvfundhistory: RecyclerView
    /**
     * Start of the range; its text is sent unchanged as date_from, and edtdob1 below as date_to.
     */
    lateinit var edtdob: TextView
    lateinit var edtdob1: TextView
    lateinit var btnnext: AppCompatButton
    /**
     * Shared by both pickers and overwritten from the field text each time either dialog opens;
     * apart from setting the picker they are only logged.
     */
    var year = 0
    var month = 0
    var day = 0
    lateinit var listDialog: Dialog
    lateinit var listDialog1: Dialog
    lateinit var datePicker: DatePicker
    lateinit var datePicker1: DatePicker
    lateinit var btndatepicker: Button
    lateinit var btndatepicker1: Button
    /**
     * Read from the MyPrf preferences under user_id, so it is null when no id has been stored.
     */
    var userid: String? = ""
    /**
     * The one list reused by every load: it is cleared and refilled rather than replaced, and the
     * current adapter holds this same instance.
     */
    val bidHistoryModel = ArrayList<starlinewinhistoryModel>()
    var back: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starlinewinhistory)
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        tvdata = findViewById(R.id.tvdata)
        mainrelay = findViewById(R.id.mainrelay)
        rvfundhistory = findViewById(R.id.rvfundhistory)
        edtdob = findViewById(R.id.edtdob)
        edtdob1 = findViewById(R.id.edtdob1)
        btnnext = findViewById(R.id.btnnext)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        // Both fields start at today's date, so the first load asks only for today's wins.
        val c = Calendar.getInstance().time
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c)
        edtdob.text = formattedDate
        edtdob1.text = formattedDate
        edtdob.setOnClickListener {
            datepicker()
        }
        edtdob1.setOnClickListener {
            datepicker1()
        }
        val pref = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid = pref.getString("user_id", null)
        // The progress dialog is created and hidden at once; apiwininghistorydata shows it when a
        // request starts.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        btnnext.setOnClickListener {
            apiwininghistorydata()
        }
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        mSwipeRefreshLayout.setRefreshing(false)
        // The listener sets the spinner itself; every branch of the load, including offline and
        // failure, turns it off again.
        mSwipeRefreshLayout.setOnRefreshListener {
            mSwipeRefreshLayout.setRefreshing(true)
            apiwininghistorydata()
        }
        apiwininghistorydata()
    }

    /**
     * Builds a fresh dialog and view on each call, preset to the date in edtdob and capped at
     * today. Its confirm button writes the chosen date back to edtdob and closes the dialog
     * without starting a load.
     */
    private fun datepicker() {
        listDialog = Dialog(this)
        listDialog.setTitle("")
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView: View =
            inflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window lets the rounded drawable set on the view below form the visible
        // shape of the dialog.
        listDialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        customView.setBackground(getResources().getDrawable(R.drawable.roundalert))
        datePicker = customView.findViewById(R.id.datePicker1)
        btndatepicker = customView.findViewById(R.id.btndatepicker)
        // Without a date in the field the picker starts at a fixed default date
        if ((edtdob.text.toString().length == 0) || (edtdob.text.toString() == "")) {
            datePicker.updateDate(2004, 5, 22)
        } else {
            val textvalu = edtdob.text.toString()
            // Splitting on '-' reads both the padded text set in onCreate and the unpadded text
            // the confirm button writes. The field must hold three dash-separated integers, or
            // nextToken or toInt throws. DatePicker months count from 0, so a text month of 03 is
            // passed as 2.
            val tokens = StringTokenizer(textvalu, "-")
            year = tokens.nextToken().toInt()
            month = tokens.nextToken().toInt()
            day = tokens.nextToken().toInt()
            datePicker.updateDate(year, month - 1, day)
            Log.e("check", "datepicker: " + year + "/" + month + "/" + day)
        }
        // Set after updateDate, so a preset later than now is pulled back to today and future days
        // cannot be chosen.
        datePicker.maxDate = System.currentTimeMillis()
        btndatepicker.setOnClickListener {
            // Adding 1 turns the picker's 0-based month back into a calendar month. Month and day
            // are not zero-padded, so picker month 2 with day 5 gives "-3-5" rather than "-03-05",
            // and that text is what the server receives.
            edtdob.setText(
                datePicker.year.toString() + "-" + (datePicker.month + 1) + "-" + datePicker.dayOfMonth.toString()
            )
            listDialog.dismiss()
        }
        listDialog.setContentView(customView)
        listDialog.setCancelable(true)
        listDialog.show()
    }

    /**
     * Same flow as datepicker but for edtdob1, the end of the range; it writes the same year,
     * month and day fields.
     */
    private fun datepicker1() {
        listDialog1 = Dialog(this)
        listDialog1.setTitle("")
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView: View =
            inflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog1.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        customView.setBackground(getResources().getDrawable(R.drawable.roundalert))
        datePicker1 = customView.findViewById(R.id.datePicker1)
        btndatepicker1 = customView.findViewById(R.id.btndatepicker)
        // Without a date in the field the picker starts at a fixed default date
        if ((edtdob1.text.toString().length == 0) || (edtdob1.text.toString() == "")) {
            datePicker1.updateDate(2004, 5, 22)
        } else {
            val textvalu = edtdob1.text.toString()
            val tokens = StringTokenizer(textvalu, "-")
            year = tokens.nextToken().toInt()
            month = tokens.nextToken().toInt()
            day = tokens.nextToken().toInt()
            datePicker1.updateDate(year, month - 1, day)
            Log.e("check", "datepicker: " + year + "/" + month + "/" + day)
        }
        datePicker1.maxDate = System.currentTimeMillis()
        btndatepicker1.setOnClickListener {
            edtdob1.setText(
                datePicker1.year.toString() + "-" + (datePicker1.month + 1) + "-" + datePicker1.dayOfMonth.toString()
            )
            listDialog1.dismiss()
        }
        listDialog1.setContentView(customView)
        listDialog1.setCancelable(true)
        listDialog1.show()
    }

    /**
     * Sends the two date texts and the user id to the starline win-history service and rebuilds
     * the list from the win_data array. It shows the placeholder and the server message when
     * status is not "true", and a toast or snackbar for HTTP errors, call failures and no network.
     * Every path dismisses both the progress dialog and the swipe spinner.
     */
    fun apiwininghistorydata() {
        // Clearing first, with the adapter told, takes the earlier rows off the screen; this also
        // runs when offline.
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            // Nothing checks that date_from is not after date_to; the two texts go out exactly as
            // they appear on screen.
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("user_id", userid)
            params.addProperty("date_from", edtdob.text.toString())
            params.addProperty("date_to", edtdob1.text.toString())
            Log.e("jsob", "    1    " + params)
            AppUtils.getService().apistarlinewininghistorydata(params)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful) {
                            // The Gson body is turned into an org.json object through its string
                            // form. A successful response with no body makes the !! throw here.
                            val json = JSONObject(response.body()!!.toString())
                            Log.e("jsob", "    " + json)
                            mSwipeRefreshLayout.setRefreshing(false)
                            pDialog.dismiss()
                            // Status is compared as the string "true"; any other value, such as
                            // "false", goes to the else branch and shows the server's msg.
                            if (json.getString("status") == "true") {
                                tvdata.visibility = View.GONE
                                val jsonArray1 = json.getJSONArray("win_data")
                                // Cleared again so an overlapping response's rows are replaced,
                                // not added to.
                                bidHistoryModel.clear()
                                // Each entry must carry all eleven keys read below, because
                                // getString throws on a missing key and stops the loop partway
                                // through.
                                for (i in 0 until jsonArray1.length()) {
                                    val jsonObject1 = jsonArray1.getJSONObject(i)
                                    val amount = jsonObject1.getString("amount")
                                    val transaction_type =
                                        jsonObject1.getString("transaction_type")
                                    val transaction_note =
                                        jsonObject1.getString("transaction_note")
                                    val amount_status = jsonObject1.getString("amount_status")
                                    val tx_request_number =
                                        jsonObject1.getString("tx_request_number")
                                    val wining_date = jsonObject1.getString("wining_date")
                                    val game_name = jsonObject1.getString("game_name")
                                    val pana = jsonObject1.getString("pana")
                                    val session = jsonObject1.getString("session")
                                    val digits = jsonObject1.getString("digits")
                                    val closedigits = jsonObject1.getString("closedigits")
                                    bidHistoryModel.add(
                                        starlinewinhistoryModel(
                                            amount,
                                            transaction_type,
                                            transaction_note,
                                            amount_status,
                                            tx_request_number,
                                            wining_date,
                                            game_name,
                                            pana,
                                            session,
                                            digits,closedigits
                                        )
                                    )
                                }

                                // A new adapter is built on each successful load over the same
                                // shared list; setAdapter drops the previous one.
                                val winHistoryAdapter: starlinewinhistoryAdapter =
                                    starlinewinhistoryAdapter(
                                        this@starlinewinhistory,
                                        bidHistoryModel
                                    )
                                rvfundhistory.setAdapter(winHistoryAdapter)
                                // A tap on a row only logs the wining_date it reports.
                                winHistoryAdapter.setItemClickListener(object :
                                    starlinewinhistoryAdapter.ItemClickListener {
                                    override fun onItemClick(view: View, wining_date: String) {
                                        Log.e("categoryId  ", "screen  1     " + wining_date)
                                    }
                                })
                            } else {
                                // The list was already cleared when the load began, so the
                                // placeholder appears over an empty list rather than over stale
                                // rows.
                                tvdata.visibility = View.VISIBLE
                                Snackbar.make(
                                    mainrelay,
                                    json.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // A non-2xx reply gets no body parsing: code 500 shows one fixed
                            // message, and any other code shows the general one.
                            mSwipeRefreshLayout.setRefreshing(false)
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@starlinewinhistory,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@starlinewinhistory,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Reached when the request cannot be completed or its reply cannot be
                    // converted; the toast shows the throwable's message, which may be null.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        mSwipeRefreshLayout.setRefreshing(false)
                        pDialog.dismiss()
                        Toast.makeText(this@starlinewinhistory, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // Offline, no request is made; the spinner and dialog are closed and the list stays
            // empty after the clear above.
            mSwipeRefreshLayout.setRefreshing(false)
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
