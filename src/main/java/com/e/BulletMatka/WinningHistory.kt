/*
 * Shows a signed-in user's winning history for a date range chosen on screen. onCreate sets both
 * date labels to today's date, reads user_id from the "MyPrf" preferences, wires the two
 * date-picker dialogs, the button and swipe-to-refresh, and loads once. Each picker parses its
 * label's text back into a date and writes the chosen date into the label. The request sends the
 * two label texts as date_from and date_to, then fills the shared list bidHistoryModel from the
 * reply. Every outcome of a request hides both the progress dialog and the refresh spinner.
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
import com.e.BulletMatka.Adapters.WinningHistoryAdapter
import com.e.BulletMatka.Models.WinningHistoryModel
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

/**
 * Activity that owns the views, the two picker dialogs and the list of history rows shown in
 * rvfundhistory.
 */
class WinningHistory : AppCompatActivity() {
    lateinit var pDialog: ProgressDialog
    lateinit var imgback: ImageView
    lateinit var tvdata: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var rvfundhistory: RecyclerView
    lateinit var edtdob: TextView
    lateinit var edtdob1: TextView
    lateinit var btnnext: AppCompatButton
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Scratch fields shared by both pickers. Each opening of either dialog overwrites them with
     * the parsed label date.
     */
    var day = 0
    var month = 0
    var year = 0
    lateinit var datePicker: DatePicker
    lateinit var btndatepicker: Button
    lateinit var datePicker1: DatePicker
    lateinit var btndatepicker1: Button
    lateinit var listDialog: Dialog
    lateinit var listDialog1: Dialog
    /**
     * Stays null when the preference has never been stored. It is sent in the request unchanged.
     */
    var userid : String? = ""
    /**
     * One list instance, handed to each new adapter. It is cleared and refilled in place by
     * apiwininghistorydata.
     */
    val bidHistoryModel = ArrayList<WinningHistoryModel>()
    var back : String=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winning_history)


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
        val layoutManager = LinearLayoutManager(this)
        rvfundhistory.layoutManager = layoutManager

        val currentTime = Calendar.getInstance().time
        // The pattern gives a zero-padded year-month-day string in the device's default time zone.
        // The pickers later parse this form.
        val today = SimpleDateFormat("yyyy-MM-dd").format(currentTime)
        edtdob.text = today
        edtdob1.text = today

        edtdob.setOnClickListener {
            datepicker()
        }
        edtdob1.setOnClickListener {
            datepicker1()
        }

        val mypreference =
            getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
         userid = mypreference.getString("user_id", null)

        // The dialog is created here and hidden at once. apiwininghistorydata can then call show
        // and dismiss on it from the first request onward.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        btnnext.setOnClickListener {
            apiwininghistorydata()
        }
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)

        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        mSwipeRefreshLayout.isRefreshing=false
        // The spinner is switched on before the request; every outcome of it switches it off
        // again.
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener{
            mSwipeRefreshLayout.isRefreshing=true
            apiwininghistorydata()
        })

        // The first load uses today as both the start and end date.
        apiwininghistorydata()



    }

    /**
     * Opens a dialog that edits the start-date label edtdob. The picker starts on the label's
     * current date, and confirming writes the picked date back into the label.
     */
    private fun datepicker() {
        listDialog = Dialog(this)
        listDialog.setTitle("")
        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = inflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        convertView.background = resources.getDrawable(R.drawable.roundalert)



        datePicker = convertView.findViewById(R.id.datePicker1)
        btndatepicker = convertView.findViewById(R.id.btndatepicker)

        val isEmpty = edtdob.text.toString().length==0
        // Both tests check for an empty label. They fall back to a fixed preset date, since the
        // parsing below needs three numbers.
        if (isEmpty || (edtdob.text.toString() == "")) {
            datePicker.updateDate(2004, 5, 22)

        } else {
            val dateText = edtdob.text.toString().intern()
            val tokens = StringTokenizer(dateText, "-")
            // The text is split on hyphens into year, month and day. Text with fewer than three
            // parts, or with non-numeric parts, throws here. Both labels are written only with
            // hyphenated dates, so this does not occur.
            year = Integer.parseInt(tokens.nextToken())
            month = Integer.parseInt(tokens.nextToken())
            day = Integer.parseInt(tokens.nextToken())
            // DatePicker months are zero-based, so a label month of 3 is passed as 2.
            datePicker.updateDate(year,month-1,day)
            Log.e("check", "datepicker: $year/$month/$day")
        }



        // Limits selection to dates up to now, so the range cannot reach into the future.
        datePicker.maxDate = System.currentTimeMillis()
        btndatepicker.setOnClickListener {
            // The month is shifted back to one-based, so picker month 2 is written as 3. No zero
            // padding is added, so a single-digit month or day appears as one digit, unlike the
            // form set in onCreate.
            edtdob.text =
                datePicker.year.toString() +"-" + (datePicker.month + 1) + "-"  + datePicker.dayOfMonth.toString()

            listDialog.dismiss()
        }



        listDialog.setContentView(convertView)
        listDialog.setCancelable(true)
        listDialog.show()

    }

    /**
     * Same flow as datepicker, but for the end-date label edtdob1, with its own dialog and picker
     * fields. It reuses the shared day, month and year fields.
     */
    private fun datepicker1() {
        listDialog1 = Dialog(this)
        listDialog1.setTitle("")
        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = inflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog1.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        convertView.background = resources.getDrawable(R.drawable.roundalert)


        datePicker1 = convertView.findViewById(R.id.datePicker1)
        btndatepicker1 = convertView.findViewById(R.id.btndatepicker)

        val isEmpty = edtdob1.text.toString().length==0
        if (isEmpty || (edtdob1.text.toString() == "")) {
            datePicker1.updateDate(2004, 5, 22)

        } else {
            val dateText = edtdob1.text.toString().intern()
            val tokens = StringTokenizer(dateText, "-")
            year = Integer.parseInt(tokens.nextToken())
            month = Integer.parseInt(tokens.nextToken())
            day = Integer.parseInt(tokens.nextToken())
            datePicker1.updateDate(year,month-1,day)
            Log.e("check", "datepicker: $year/$month/$day")
        }



        datePicker1.maxDate = System.currentTimeMillis()
        btndatepicker1.setOnClickListener {
            edtdob1.text =
                datePicker1.year.toString() +"-" + (datePicker1.month + 1) + "-"  + datePicker1.dayOfMonth.toString()

            listDialog1.dismiss()

        }



        listDialog1.setContentView(convertView)
        listDialog1.setCancelable(true)
        listDialog1.show()

    }


    /**
     * Clears the list, then posts the user id and the two label dates to the winning-history
     * service. On success it rebuilds the list and attaches a new adapter; otherwise it reports
     * the error. Each call is independent, so swipe, button and startup requests may overlap.
     */
    fun apiwininghistorydata() {
        // Cleared first, and the adapter told, so no stale rows stay on screen.
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        // When offline, no request is made. Both loading indicators are hidden and a snackbar
        // explains why.
        if (AppUtils.isNetworkAvailable(this@WinningHistory)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.getApiKey())
            // The key is read from preferences in onCreate, so this requires onCreate to have run
            // first.
            params.addProperty("user_id",  userid)
            params.addProperty("date_from", edtdob.text.toString())
            params.addProperty("date_to",     edtdob1.text.toString())
            Log.e("jsob","    1    "+ params)

            AppUtils.getService().apiwininghistorydata(params)
                .enqueue(object : Callback<JsonObject?> {
                    // Runs on the main thread, as Retrofit delivers callbacks there on Android, so
                    // views can be touched directly.
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {

                        if (response.isSuccessful) {
                            // The body is forced non-null. A successful response with an empty
                            // body would throw here.
                            val json = JSONObject(response.body()!!.toString())
                            Log.e("jsob","    "+json)

                            mSwipeRefreshLayout.isRefreshing=false
                            pDialog.dismiss()
                            // The status is compared as text. Any value other than the string
                            // "true" is treated as a failure, and its "msg" is shown.
                            if (json.getString("status") == "true") {
                                tvdata.visibility=View.GONE
                                val myJsonArray = json.getJSONArray("win_data")
                                // Cleared again so each response replaces the list rather than
                                // adding to one that an overlapping response filled.
                                bidHistoryModel.clear()

                                // Each record must have all eleven keys. A missing key throws a
                                // JSONException, which ends this callback partway, with the list
                                // only partly filled.
                                for (i in 0 until myJsonArray.length()) {

                                    val jsonobject = myJsonArray.getJSONObject(i)
                                    val amount = jsonobject.getString("amount")
                                    val transaction_type = jsonobject.getString("transaction_type")
                                    val transaction_note = jsonobject.getString("transaction_note")
                                    val amount_status = jsonobject.getString("amount_status")
                                    val tx_request_number =jsonobject.getString("tx_request_number")
                                    val wining_date = jsonobject.getString("wining_date")
                                    val game_name = jsonobject.getString("game_name")
                                    val pana = jsonobject.getString("pana")
                                    val session = jsonobject.getString("session")
                                    val digits = jsonobject.getString("digits")
                                    val closedigits = jsonobject.getString("closedigits")

                                    val historyItem = WinningHistoryModel(
                                        amount,
                                        transaction_type,
                                        transaction_note,
                                        amount_status,
                                        tx_request_number,
                                    wining_date,
                                    game_name,
                                    pana,
                                    session,
                                    digits,
                                    closedigits
                                    )
                                    bidHistoryModel.add(historyItem)
                                }
                                // A fresh adapter replaces any earlier one, so the RecyclerView
                                // redraws from the rebuilt list.
                                val adapter =
                                    WinningHistoryAdapter(this@WinningHistory, bidHistoryModel)
                                rvfundhistory.adapter = adapter

                                // The click handler only logs the tapped item's winning date.
                                adapter.setItemClickListener(object :
                                    WinningHistoryAdapter.ItemClickListener {
                                    override fun onItemClick(view: View, wining_date: String) {
                                        Log.e("categoryId  ", "screen  1     " + wining_date)

                                    }
                                })

                            } else {
                                // The list was already cleared before the request, so only the
                                // empty-state image and the server message remain.
                                tvdata.visibility=View.VISIBLE
                                Snackbar.make(
                                    mainrelay,
                                    json.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                    .show()
                            }

                        } else {
                            mSwipeRefreshLayout.isRefreshing=false
                            pDialog.dismiss()
                              // HTTP 500 gets its own message. Every other non-2xx code shares a
                              // generic one.
                              if (response.code() == 500) {
                                  Toast.makeText(
                                      this@WinningHistory,
                                      "Internal server error",
                                      Toast.LENGTH_SHORT
                                  ).show()
                              }  else
                                  Toast.makeText(
                                      this@WinningHistory,
                                      "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                      Toast.LENGTH_SHORT
                                  ).show()
                        }
                    }

                    // Called for transport errors or a body that cannot be converted. The
                    // throwable's message may be null, in which case the toast has no text.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        mSwipeRefreshLayout.isRefreshing=false
                        pDialog.dismiss()
                        Toast.makeText(this@WinningHistory, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            mSwipeRefreshLayout.isRefreshing=false
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }



}
