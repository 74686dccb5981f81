/*
 * Shows the starline game rates and the list of starline games fetched from the server, and routes
 * the user to the chart, the bid and win history, or a game screen. onCreate binds the views,
 * reads the user id from preferences and creates one progress dialog, then queues two asynchronous
 * requests: apigamerates fills the four rate labels, and apigetgames stores the chart URL and
 * fills starlineModel for the list adapter. apicheckgamesactiveinactive is public and takes a game
 * id and title; it opens starlinegames only when the server reports that game's status as "1". All
 * three requests share pDialog, showing it before the call is queued and dismissing it in each
 * callback branch.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e.BulletMatka.Adapters.starlineAdapter
import com.e.BulletMatka.Models.Resultstarline
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class starline : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var tvsinglevalue: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var mainrelay: RelativeLayout
    lateinit var tvsinglepana: TextView
    lateinit var tvdoublepana: TextView
    lateinit var tvtriplepana: TextView
    lateinit var winbtn: Button
    lateinit var bidbutton: Button
    lateinit var chartimgwhite: ImageView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Shared by all three requests; whichever callback finishes first hides it, even if another
     * request is still running.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Read from the "user_id" key of the "MyPrf" preferences in onCreate; null when that key has
     * never been written.
     */
    var userid: String? = ""
    var rvstatus: String? = ""
    /**
     * Set only by a successful apigetgames with status "true"; a chart tap before then sends the
     * initial value.
     */
    var charturl: String = ""
    /**
     * Rows are appended by apigetgames, and the same list instance is handed to starlineAdapter.
     */
    val starlineModel = ArrayList<Resultstarline>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline)


        chartimgwhite = findViewById(R.id.chartimgwhite)
        winbtn = findViewById(R.id.winhistorybutton)
        bidbutton = findViewById(R.id.bidhistorybutton)
        imgback = findViewById(R.id.imgback)
        mainrelay = findViewById(R.id.mainrelaystarline)
        tvsinglevalue = findViewById(R.id.tvsinglevalue)
        tvsinglepana = findViewById(R.id.tvsinglepana)
        tvdoublepana = findViewById(R.id.tvdoublepana)
        tvtriplepana = findViewById(R.id.tvtriplepana)
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        // Setting Swipe Refresh.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        // The spinner starts hidden; the refresh listener below only clears it again.
        mSwipeRefreshLayout.isRefreshing = false



        recyclerView = findViewById(R.id.rcvtransaction)
        // The chart screen gets the URL through the "starlinechart" extra, read at tap time, so it
        // reflects the latest charturl.
        chartimgwhite.setOnClickListener {

            val intent = Intent(this@starline, webviewstarline::class.java)
            intent.putExtra("starlinechart", charturl)
            startActivity(intent)
        }
        val mPrefs = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = mPrefs.getString("user_id", null)
        // Dismissed at once so the dialog stays hidden until a request calls show.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        // Both requests are queued back to back and may complete in either order; each one touches
        // only its own views, apart from the shared dialog.
        apigamerates()
        //hit refresh event
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Refresh items

            mSwipeRefreshLayout.setRefreshing(false);

        })
        // Runs before the layout manager is set below, which is fine because Retrofit on Android
        // delivers callbacks on the main thread after onCreate has returned.
        apigetgames()
        imgback.setOnClickListener {
            onBackPressed()
        }
        bidbutton.setOnClickListener {

            val mainintent = Intent(this@starline, starlinebidhistory::class.java)
            startActivity(mainintent)
        }
        winbtn.setOnClickListener {
            val mainintent = Intent(this@starline, starlinewinhistory::class.java)
            startActivity(mainintent)
        }

        // Creates a vertical Layout Manager
        val itemDecor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // A vertical divider goes between rows, matching the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(itemDecor)
        recyclerView.setLayoutManager(LinearLayoutManager(this))


    }


    /**
     * Posts only app_key and, on status "true", writes each rate pair as "first - second". For
     * example, single_digit_val_1 "10" and single_digit_val_2 "95" show as "10 - 95".
     */
    fun apigamerates() {
        // When offline, no request is made and only a snackbar is shown.
        if (AppUtils.isNetworkAvailable(this)) {

            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.apiKey)
            val call = AppUtils.service.apigetrates(internalObject)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()


                    Toast.makeText(this@starline, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // A non-2xx code goes to the else branch, where 500 gets its own message.
                    if (response.isSuccessful) {
                        val responses: JsonObject? = response.body()
                        val data = responses!!.toString()
                        // The Gson body is re-serialised and parsed with org.json so getString and
                        // getJSONArray can be used.
                        val jsonObject1 = JSONObject(data)
                        pDialog.dismiss()
                        // status is compared as text, so a JSON boolean true and the string "true"
                        // both match, because getString turns the boolean into "true".
                        val status = jsonObject1.getString("status")

                        if (status == "true") {
                            val jsonArray1 = jsonObject1.getJSONArray("game_rates")
                            // Every element writes the same four labels, so with several entries
                            // in game_rates the last one is what stays on screen.
                            for (j in 0 until jsonArray1.length()) {
                                val data2 = jsonArray1.getJSONObject(j)
                                tvsinglevalue.text =
                                    data2.getString("single_digit_val_1") + " - " + data2.getString(
                                        "single_digit_val_2"
                                    )
                                tvsinglepana.text =
                                    data2.getString("single_pana_val_1") + " - " + data2.getString(
                                        "single_pana_val_2"
                                    )

                                tvdoublepana.text =
                                    data2.getString("double_pana_val_1") + " - " + data2.getString(
                                        "double_pana_val_2"
                                    )
                                tvtriplepana.text =
                                    data2.getString("tripple_pana_val_1") + " - " + data2.getString(
                                        "tripple_pana_val_2"
                                    )

                            }
                        } else {
                            // Any status other than "true" shows the server's msg field on the
                            // main layout.
                            Snackbar.make(mainrelay, jsonObject1.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // 500 gets a short message; every other failing code gets the longer
                        // generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@starline,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@starline,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                }
            })

        } else {
            // Dismissing here keeps the dialog state consistent even though it was never shown on
            // this path.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }

    }

    /**
     * Posts app_key and, on status "true", saves web_starline_chart_url and turns each element of
     * result into a Resultstarline for the list.
     */
    private fun apigetgames() {
        if (AppUtils.isNetworkAvailable(this)) {

            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.apiKey)
            val call = AppUtils.service.apigetgames(internalObject)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()

                    Toast.makeText(this@starline, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        val responses: JsonObject? = response.body()
                        val data = responses!!.toString()
                        val jsonObject1 = JSONObject(data)
                        pDialog.dismiss()
                        // Only a "true" status carries the chart and the games; any other shows
                        // the server's msg, as apigamerates does.
                        if (jsonObject1.getString("status") != "true") {
                            Snackbar.make(mainrelay, jsonObject1.getString("msg"), Snackbar.LENGTH_SHORT).show()
                            return
                        }
                        // Read before the result array, so the chart link is updated even when
                        // result is empty.
                        charturl = jsonObject1.getString("web_starline_chart_url")


                        val jsonArray1 = jsonObject1.getJSONArray("result")
                        // An empty result array still creates the adapter, so the list shows
                        // whatever starlineModel already holds.
                        for (j in 0 until jsonArray1.length()) {
                            val data2 = jsonArray1.getJSONObject(j)

                            // Arguments are passed in the constructor's order: close_result,
                            // close_time, game_id, game_name, game_name_hindi, msg, msg_status,
                            // open_result, open_time, open_time_sort. msg_status is read with
                            // getInt, which also accepts a numeric string and throws for
                            // non-numeric text.
                            starlineModel.add(Resultstarline(data2.getString("close_result"),data2.getString("close_time"),data2.getString("game_id"),data2.getString("game_name"),data2.getString("game_name_hindi"),data2.getString("msg"),data2.getInt("msg_status"),data2.getString("open_result"),data2.getString("open_time"),data2.getString("open_time_sort")))

                        }
                        // A new adapter is built on each success rather than notifying an existing
                        // one.
                        val adapter = starlineAdapter(this@starline, starlineModel)
                        recyclerView.adapter = adapter
                    } else {
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@starline,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@starline,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                }
            })

        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }

    }


    /**
     * Sends app_key plus iconid as game_id, and forwards title and iconid to starlinegames as the
     * "title" and "id" extras when the game is open.
     */
    fun apicheckgamesactiveinactive(iconid: String, title: String) {
        if (AppUtils.isNetworkAvailable(this)) {

            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.apiKey)
            internalObject.addProperty("game_id", iconid)
            // Logged at error level under the "internalObject" tag so the id is visible in logcat.
            Log.e("internalObject", "game_id: " + iconid)
            val call = AppUtils.service.apicheckgamesactiveinactive(internalObject)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()

                    Toast.makeText(this@starline, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        val responses: JsonObject? = response.body()
                        val data = responses!!.toString()
                        val jsonObject1 = JSONObject(data)
                        pDialog.dismiss()
                        // Unlike the other two requests, no status field is checked here; result
                        // is read directly.
                        val jsonArray1 = jsonObject1.getJSONArray("result")
                        for (j in 0 until jsonArray1.length()) {

                            val data2 = jsonArray1.getJSONObject(j)
                            // The status is compared as a string, so a numeric 1 in the JSON also
                            // matches because getString returns "1".
                            val game_status = data2.getString("game_status")
                            Log.e("game_status", "       " + game_status)
                            // Any other value does nothing and shows no message. Every element
                            // whose status is "1" starts one screen, so two such elements start
                            // two screens.
                            if (game_status == "1") {
                                val gamesactivity = Intent(
                                    this@starline,
                                    starlinegames::class.java
                                )
                                gamesactivity.putExtra("title", title)
                                gamesactivity.putExtra("id", iconid)
                                startActivity(gamesactivity)
                                // Replaces the default transition with the fade-in and fade-out
                                // animations for this launch.
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            }

                        }

                    } else {
                        // The error handling matches the other two requests: 500 gets the short
                        // message and any other code gets the long one.
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@starline,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@starline,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                }
            })

        } else {
            // As with the other requests, having no connection only produces a snackbar, and no
            // screen is opened.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }

    }


}
