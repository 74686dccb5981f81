/*
 * Shows the logged-in user's bid history between a start and an end date. When the screen opens,
 * both date fields are set to today, the user id is read from shared preferences and the first
 * load runs. apibidhistorydata reloads from the Next button and from a swipe. The two date pickers
 * only rewrite the field text, and each request reads that text as bid_from and bid_to. Each
 * response refills one shared list, which a new adapter then shows.
 */
package com.e.BulletMatka

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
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

import com.e.BulletMatka.Adapters.BidHistoryAdapter
import com.e.BulletMatka.Models.BidHistoryModel
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.StringTokenizer

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Bidhistory : AppCompatActivity() {

    lateinit var imgback:ImageView
    /**
     * Despite its name, this is an image shown only when the server reports a status other than
     * "true". A successful load hides it again.
     */
    lateinit var tvdata:ImageView
    lateinit var mainrelay:RelativeLayout
    lateinit var pDialog: ProgressDialog
    lateinit var edtdob: TextView
    lateinit var edtdob1: TextView
    lateinit var listDialog: Dialog
    lateinit var listDialog1: Dialog
    lateinit var btnnext: AppCompatButton
    lateinit var datePicker: DatePicker
    lateinit var btndatepicker: Button
    lateinit var datePicker1: DatePicker
    lateinit var btndatepicker1: Button
    lateinit var rvfundhistory:RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Read from preferences in onCreate and sent as user_id. It is null when no user_id has been
     * stored.
     */
    var userid : String?= ""
    /**
     * The only backing list for the rows. Each adapter gets this same instance through
     * getBidHistoryModel, so clearing it also empties what the current adapter shows.
     */
    private val bidHistoryModel = ArrayList<BidHistoryModel>()
    /**
     * year, month and day are shared by both pickers and hold whichever date field was opened
     * last. month is kept 1-based, as written in the text.
     */
    var year = 0
    var month = 0
    var day = 0
    var back: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bidhistory)
        imgback=findViewById(R.id.imgback)
        back = intent.getStringExtra("back")

        imgback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                 // Back always starts MainActivity and finishes this screen, rather than just
                 // popping the back stack.
                 var mainIntent = Intent(this@Bidhistory, MainActivity::class.java)
                startActivity(mainIntent)
                finish()
            }
        })

        tvdata=findViewById(R.id.tvdata)
        mainrelay=findViewById(R.id.mainrelay)
        edtdob=findViewById(R.id.edtdob)
        edtdob1=findViewById(R.id.edtdob1)
        btnnext=findViewById(R.id.btnnext)
        rvfundhistory=findViewById(R.id.rvfundhistory)

        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        val c = Calendar.getInstance().time
        // The initial text is zero-padded. Later picks are written unpadded, and the tokenizer in
        // the pickers parses both forms.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c)

        edtdob.setText(formattedDate)
        edtdob1.setText(formattedDate)

        edtdob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                datepicker()
            }
        })

        edtdob1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                datepicker1()
            }
        })

        // If the key is missing, getString returns null and the requests send a null user_id.
        val sp = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid = sp.getString("user_id",null)

        // The dialog is created once and hidden right away. It is shown only while a request is in
        // flight, and each outcome of the request dismisses it.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        btnnext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
               apibidhistorydata()
            }
        })

        mSwipeRefreshLayout=findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The spinner is turned on before the call, and every outcome of the call turns
                // it off.
                mSwipeRefreshLayout.setRefreshing(true);
                apibidhistorydata()
            }
        });
        // The first load uses today as both bounds, so it covers a single day.
        apibidhistorydata()
    }

    /**
     * Opens a new dialog for the start date on every tap. The picker is seeded from edtdob's
     * current text, split on "-" into year, month and day. The month token is lowered by one
     * because DatePicker months start at 0, so a month token of 7 selects index 6. A token that is
     * not an integer throws NumberFormatException, and fewer than three tokens throws
     * NoSuchElementException.
     */
    private fun datepicker() {
        listDialog = Dialog(this)
        listDialog.setTitle("")
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val fdailog = mInflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        fdailog.setBackground(resources.getDrawable(R.drawable.roundalert))
        datePicker = fdailog.findViewById(R.id.datePicker1)
        btndatepicker = fdailog.findViewById(R.id.btndatepicker)
        val getdate = edtdob.getText().toString()
        if (getdate != null && !getdate.isEmpty() && !getdate.equals("")) {
            val st = StringTokenizer(getdate, "-")
            year = st.nextToken().toInt()
            month = st.nextToken().toInt()
            day = st.nextToken().toInt()
            datePicker.updateDate(year, month - 1, day)
            Log.e("check", "datepicker: $year/$month/$day")
        } else {
            // This fixed fallback is used only when the field text is empty. That never happens
            // after onCreate, which always fills the field.
            datePicker.updateDate(2004, 5, 22)
        }
        // Caps the picker at the current moment, so a future start date cannot be chosen.
        datePicker.maxDate = System.currentTimeMillis()
        btndatepicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Adds one back to the zero-based month and writes the date without padding. For
                // example, month index 6 becomes "7". The list is not reloaded here; the user must
                // press Next or swipe.
                edtdob.setText(datePicker.year.toString() + "-" + (datePicker.month + 1) + "-" + datePicker.dayOfMonth.toString())
                listDialog.dismiss()
            }
        })
        listDialog.setContentView(fdailog)
        listDialog.setCancelable(true)
        listDialog.show()
    }

    /**
     * Same flow as datepicker, but for the end date in edtdob1. It overwrites the same year, month
     * and day fields.
     */
    private fun datepicker1() {
        listDialog1 = Dialog(this)
        listDialog1.setTitle("")
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val fdailog = mInflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog1.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        fdailog.setBackground(resources.getDrawable(R.drawable.roundalert))
        datePicker1 = fdailog.findViewById(R.id.datePicker1)
        btndatepicker1 = fdailog.findViewById(R.id.btndatepicker)
        val getdate = edtdob1.getText().toString()
        if (getdate != null && !getdate.isEmpty() && !getdate.equals("")) {
            val st = StringTokenizer(getdate, "-")
            year = st.nextToken().toInt()
            month = st.nextToken().toInt()
            day = st.nextToken().toInt()
            datePicker1.updateDate(year, month - 1, day)
        } else {
            datePicker1.updateDate(2004, 5, 22)
        }
        datePicker1.maxDate = System.currentTimeMillis()
        btndatepicker1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                edtdob1.setText(datePicker1.year.toString() + "-" + (datePicker1.month + 1) + "-" + datePicker1.dayOfMonth.toString())
                listDialog1.dismiss()
            }
        })
        listDialog1.setContentView(fdailog)
        listDialog1.setCancelable(true)
        listDialog1.show()
    }

    /**
     * Loads bids for the dates currently shown in the two fields. The request is asynchronous:
     * this method returns right after enqueueing, and the list is refilled later in onResponse.
     */
    fun apibidhistorydata() {

        // The shared list is emptied before each request, and the adapter showing it is told, so
        // no stale rows stay on screen.
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        // When offline, no request is made. The already-cleared list stays empty, and the spinner
        // and dialog are turned off in the else branch.
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()

            // The body is a JSON object with the app key, the user id and both date strings, sent
            // exactly as displayed.
            val reg: JsonObject = JsonObject()
            reg.addProperty("app_key",AppUtils.apiKey)
            reg.addProperty("user_id",userid)
            reg.addProperty("bid_from",edtdob.text.toString())
            reg.addProperty("bid_to",edtdob1.text.toString())
            // Retrofit runs enqueue callbacks on the Android main thread, so the callbacks below
            // may touch views directly.
            val call: Call<JsonObject> = AppUtils.service.apibidhistorydata(reg)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    pDialog.dismiss()
                    Toast.makeText(this@Bidhistory, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The Gson body is turned back into text and reparsed with org.json, so
                        // the fields are read by key below.
                        val json = JSONObject(response.body()!!.toString())
                        mSwipeRefreshLayout.setRefreshing(false);
                        pDialog.dismiss()

                        // The status is compared as the string "true". Any other value, including
                        // a missing list, takes the message branch.
                        if (json.getString("status") == "true"){
                            tvdata.setVisibility(View.GONE)
                            // Emptied again here, so two overlapping requests do not both append.
                            bidHistoryModel.clear()
                            val bid_data: JSONArray =  json.getJSONArray("bid_data")
                            var i = 0
                            while(i < bid_data.length()) {
                                val data: JSONObject =  bid_data.getJSONObject(i)
                                // Each entry must have all eight keys, or getString throws
                                // JSONException. The rows are added in the order the server sends
                                // them.
                                bidHistoryModel.add(BidHistoryModel(data.getString("game_name"), data.getString("pana"), data.getString("session"), data.getString("digits"),data.getString("closedigits"), data.getString("points"), data.getString("bid_tx_id"), data.getString("bid_date")))
                                i++
                            }
                            // A new adapter over the same shared list is set on each successful
                            // load, replacing the previous one.
                            var adapter = BidHistoryAdapter(this@Bidhistory,getBidHistoryModel())
                            rvfundhistory.setAdapter(adapter)
                            adapter.setItemClickListener(object : BidHistoryAdapter.ItemClickListener{
                                override fun onItemClick(view: View, bid_date: String?) {

                                }
                            })
                        }else{
                            // The list stays as cleared before the request, so only the marker and
                            // the server's msg text are shown.
                            tvdata.setVisibility(View.VISIBLE)
                            Snackbar.make(
                                mainrelay,
                                json.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    }else{
                        mSwipeRefreshLayout.setRefreshing(false);
                        pDialog.dismiss()
                        // HTTP 500 gets its own message, and every other unsuccessful code gets
                        // one generic toast. The body is not read on this path.
                        if(response.code() == 500){
                            Toast.makeText(this@Bidhistory, "Internal server error", Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(this@Bidhistory, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            pDialog.dismiss()
            Snackbar.make(
               mainrelay,
                "No Internet Connection",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns the live list itself, not a copy. Any change the caller makes shows up in this
     * activity's data.
     */
    fun getBidHistoryModel(): ArrayList<BidHistoryModel> {
        return bidHistoryModel

    }

}
