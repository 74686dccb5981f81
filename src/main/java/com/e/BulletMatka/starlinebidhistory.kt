/*
 * Shows a user's starline bid history between two dates and reloads it from the server on demand.
 * Two text fields hold the from and to dates. Each starts on today's date in onCreate and is
 * changed through its own date-picker dialog. apibidhistorydata reads both fields as they stand
 * and posts them with the stored user id; its Retrofit callback parses the JSON reply into the
 * shared bidHistoryModel list and binds a fresh adapter, or shows the empty-state image and a
 * message. onCreate must assign every lateinit view and the progress dialog before its closing
 * call to apibidhistorydata, which uses them all.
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
import com.e.BulletMatka.Adapters.starlinebidhistoryadapter
import com.e.BulletMatka.Models.starlinebidhistorymodel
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

class starlinebidhistory : AppCompatActivity() {
    lateinit var imgback: ImageView
    /**
     * Image shown when the server's status is not "true" and hidden again only on a "true" reply;
     * it is not reset when a request starts.
     */
    lateinit var tvdata: ImageView
    lateinit var edtdob: TextView
    lateinit var edtdob1: TextView
    var userid: String? = ""
    /**
     * The one list behind the adapter: apibidhistorydata clears and refills this same instance,
     * and each successful reply hands it to a new adapter, so activity and adapter share it.
     */
    val bidHistoryModel = ArrayList<starlinebidhistorymodel>()
    lateinit var rvfundhistory: RecyclerView
    lateinit var pDialog: ProgressDialog
    lateinit var btnnext: AppCompatButton
    lateinit var mainrelay: RelativeLayout
    var back: String? = ""
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout


    lateinit var datePicker: DatePicker
    lateinit var btndatepicker: Button
    lateinit var listDialog: Dialog

    lateinit var datePicker1: DatePicker
    lateinit var btndatepicker1: Button
    lateinit var listDialog1: Dialog
    /**
     * Scratch values shared by both picker dialogs; whichever dialog opens last overwrites them,
     * and they are only used to seed its DatePicker and for the log line.
     */
    var year = 0
    var month = 0
    var day = 0

    /**
     * Builds a new dialog on every call, reassigning listDialog, with a DatePicker seeded from the
     * "from" field; its button writes the picked date back to edtdob and closes the dialog, while
     * cancelling leaves the field unchanged.
     */
    private fun datepicker() {
        listDialog =
            Dialog(this@starlinebidhistory)
        listDialog.setTitle("")
        val layoutInflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView = layoutInflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mView.background = resources.getDrawable(R.drawable.roundalert)
        datePicker = mView.findViewById(R.id.datePicker1)
        btndatepicker = mView.findViewById(R.id.btndatepicker)
        // The field must hold three dash-separated integers; fewer tokens make nextToken throw,
        // and a non-numeric part makes toInt throw.
        if (edtdob.text.toString().length != 0 && edtdob.text.toString() != "") {
            val tokens =
                StringTokenizer(edtdob.text.toString().intern(), "-")
            year = tokens.nextToken().toInt()

            month = tokens.nextToken().toInt()

            day = tokens.nextToken().toInt()

            // DatePicker months count from 0 while the text counts from 1, so a middle token of
            // "3" becomes index 2, March.
            datePicker.updateDate(year, month - 1, day)

            Log.e("check", "datepicker: $year/$month/$day")
        } else {
            // Fallback used only when the field is empty, which the fill in onCreate avoids; the
            // month argument here is already 0-based.
            datePicker.updateDate(2004, 5, 22)
        }
        // Caps selection at the current moment so no future day can be picked.
        datePicker.maxDate = System.currentTimeMillis()

        btndatepicker.setOnClickListener {
            // Writes year-month-day without zero padding, so a month of 3 is written as "3",
            // unlike the two-digit yyyy-MM-dd text set in onCreate; the tokenizer reads both
            // forms, and the text is sent to the server as it stands.
            edtdob.text =
                "" + datePicker.year.toString() + "-" + (datePicker.month + 1) + "-" + datePicker.dayOfMonth.toString()

            listDialog.dismiss()
        }
        listDialog.setContentView(mView)
        listDialog.setCancelable(true)
        listDialog.show()
    }


    /**
     * Same flow as datepicker, but for the "to" field edtdob1, with its own dialog, picker and
     * button fields; the shared year, month and day values are overwritten here too.
     */
    private fun datepicker1() {
        listDialog1 =
            Dialog(this@starlinebidhistory)
        listDialog1.setTitle("")
        val layoutInflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView = layoutInflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog1.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mView.background = resources.getDrawable(R.drawable.roundalert)
        datePicker1 = mView.findViewById(R.id.datePicker1)
        btndatepicker1 = mView.findViewById(R.id.btndatepicker)
        if (edtdob1.text.toString().length != 0 && edtdob1.text.toString() != "") {
            val tokens =
                StringTokenizer(edtdob1.text.toString().intern(), "-")
            year = tokens.nextToken().toInt()

            month = tokens.nextToken().toInt()

            day = tokens.nextToken().toInt()
            // Turns the 1-based month from the text into the picker's 0-based index, as in
            // datepicker.
            datePicker1.updateDate(year, month - 1, day)

            Log.e("check", "datepicker: $year/$month/$day")
        } else {
            datePicker1.updateDate(2004, 5, 22)
        }
        datePicker1.maxDate = System.currentTimeMillis()

        btndatepicker1.setOnClickListener {
            edtdob1.text =
                "" + datePicker1.year.toString() + "-" + (datePicker1.month + 1) + "-" + datePicker1.dayOfMonth.toString()
            listDialog1.dismiss()
        }
        listDialog1.setContentView(mView)
        listDialog1.setCancelable(true)
        listDialog1.show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starlinebidhistory)
        imgback = findViewById(R.id.imgback)
        back = intent.getStringExtra("back")
        imgback.setOnClickListener { onBackPressed() }
        tvdata = findViewById(R.id.tvdata)
        mainrelay = findViewById(R.id.mainrelay)
        edtdob = findViewById(R.id.edtdob)
        edtdob1 = findViewById(R.id.edtdob1)
        btnnext = findViewById(R.id.btnnext)

        rvfundhistory = findViewById(R.id.rvfundhistory)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this@starlinebidhistory, RecyclerView.VERTICAL, false)
        val calendar = Calendar.getInstance()
        val date = calendar.time
        // No locale is given, so the formatter uses the device default; both fields start on
        // today, so the first load covers a single day.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val dateString = formatter.format(date)
        edtdob.setText(dateString)
        edtdob1.setText(dateString)

        edtdob.setOnClickListener {
            datepicker()
        }

        edtdob1.setOnClickListener {
            datepicker1()
        }

        val sp = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        // Null when no id is stored; Gson's addProperty then puts a JSON null for user_id into the
        // request.
        userid = sp.getString("user_id", null)

        pDialog =
            Progressbar.progressDialog(this@starlinebidhistory)
        // Kept hidden here so it only appears once apibidhistorydata starts a request.
        pDialog.dismiss()

        btnnext.setOnClickListener {
            apibidhistorydata()
        }
        //Swipe to refresh code
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)

        // Scheme colors for animation
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        // Off at start; the refresh listener turns it on, and the response, failure and offline
        // branches of apibidhistorydata turn it off.
        mSwipeRefreshLayout.isRefreshing = false

        mSwipeRefreshLayout.setOnRefreshListener {
            // The spinner stays on until the request ends, whatever its outcome.
            mSwipeRefreshLayout.isRefreshing = true
            apibidhistorydata()
        }
        // The initial load comes last because apibidhistorydata uses the recycler, progress
        // dialog, swipe layout and date fields, all lateinit and assigned above; an earlier call
        // would throw UninitializedPropertyAccessException.
        apibidhistorydata()
    }

    

    /**
     * Fetches bids for the dates currently in edtdob and edtdob1. It is called from onCreate, the
     * next button and swipe-to-refresh. Results arrive asynchronously in the Retrofit callback,
     * which Retrofit runs on the Android main thread, so the view updates there happen on the UI
     * thread.
     */
    fun apibidhistorydata() {
        // Cleared before every request, with the adapter told, so no stale rows stay on screen.
        bidHistoryModel.clear()
        // Safe call because no adapter exists before the first successful reply.
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (AppUtils.isNetworkAvailable(this@starlinebidhistory)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.apiKey)
            params.addProperty("user_id",userid)
            params.addProperty("bid_from", edtdob.text.toString())
            params.addProperty("bid_to", edtdob1.text.toString())

            // Log the request without the app key
            val loggedParams = params.deepCopy()
            loggedParams.remove("app_key")
            Log.e("jsob", "    1    $loggedParams")
            val call = AppUtils.service.apistarlinebidhistorydata(params)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                    if (response.isSuccessful) {

                        // body()!! throws if a successful response has no body; the Gson tree is
                        // turned back into text and parsed again as org.json so that getString and
                        // getJSONArray can be used below.
                        val  jsonObject = JSONObject(response.body()!!.toString())
                        Log.e("jsob", "    $jsonObject")
                        mSwipeRefreshLayout.isRefreshing =
                            false
                        pDialog.dismiss()
                        // status is read with getString, which also turns a JSON boolean true into
                        // "true"; any other value goes to the empty-state branch.
                        if (jsonObject.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            val bid_data = jsonObject.getJSONArray("bid_data")
                            // Cleared again so overlapping loads do not append duplicate rows.
                            bidHistoryModel.clear()
                            for (i in 0 until bid_data.length()) {
                                // Each entry must carry all eight keys read below; a missing one
                                // makes getString throw JSONException, which this callback does
                                // not catch.
                                val jsonObject1 = bid_data.getJSONObject(i)

                                bidHistoryModel.add(
                                    starlinebidhistorymodel(
                                        jsonObject1.getString("game_name"),
                                        jsonObject1.getString(
                                            "pana"
                                        ),
                                        jsonObject1.getString(
                                            "session"
                                        ),
                                        jsonObject1.getString("digits"),
                                        jsonObject1.getString(
                                            "closedigits"
                                        ),
                                        jsonObject1.getString("points"),
                                        jsonObject1.getString("bid_tx_id"),
                                        jsonObject1.getString("bid_date")
                                    )
                                )
                            }
                            // A new adapter over the same list is attached on each success instead
                            // of notifying the old one.
                            val bidHistoryAdapter = starlinebidhistoryadapter(
                                this@starlinebidhistory, bidHistoryModel
                            )
                            rvfundhistory.adapter = bidHistoryAdapter
                        }else{
                            // The list was already emptied when the request started, so the
                            // recycler shows no rows while the image and the server's msg appear.
                            tvdata.visibility = View.VISIBLE
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                         }
                    } else {
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()
                        // Only HTTP 500 gets its own message; every other unsuccessful code gets
                        // the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@starlinebidhistory,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            Toast.makeText(
                                this@starlinebidhistory,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    mSwipeRefreshLayout.isRefreshing = false
                    pDialog.dismiss()
                    // The throwable's message is shown directly as the toast text.
                    Toast.makeText(this@starlinebidhistory, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        }else{
            // No request is sent while offline; only the dialog and spinner are hidden and a
            // notice shown.
            mSwipeRefreshLayout.isRefreshing = false
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }

    }
}
