/*
 * Shows how-to-play instructions fetched from the server. onCreate binds the views and the back
 * and link buttons, then calls apihowtoplay. That call posts the app key and, on a true status,
 * renders the returned HTML into the WebView and stores the video link. The link button reads
 * video_link only when tapped, so it opens nothing until a response has filled it. The progress
 * dialog is shown when the request starts, and every response, failure and offline branch
 * dismisses it.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class howtoplay : AppCompatActivity() {
    lateinit var tvjobcontent1: WebView
    lateinit var imgback: ImageView
    lateinit var tvlink: Button
    lateinit var mainrelay: RelativeLayout
    lateinit var pDialog: ProgressDialog

    var userid: String? = ""
    var howtoplaycontent: String? = ""
    /**
     * Empty until a successful response, then overwritten once per entry in the content array, so
     * with several entries the last entry's link is kept.
     */
    var video_link: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_howtoplay)

        tvjobcontent1 = findViewById(R.id.tvjobcontent1)
        tvlink = findViewById(R.id.tvlink)
        mainrelay = findViewById(R.id.mainrelay)
        pDialog = Progressbar.progressDialog(this)
        // Dismissed at once so that nothing spins before apihowtoplay calls show.
        pDialog.dismiss()


        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        tvlink.setOnClickListener {
            // The intent is built on every tap from the current video_link, so a link that arrives
            // after onCreate is picked up.
            var i = Intent(Intent.ACTION_VIEW, Uri.parse(video_link))
            // Before the content has loaded there is no link to open.
            if (!video_link.isNullOrEmpty()) startActivity(i)
        }
        apihowtoplay()
    }

    /**
     * Sends one request whose body holds only app_key; without a network it shows a Snackbar on
     * mainrelay and sends nothing.
     */
    fun apihowtoplay() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.getApiKey())


            AppUtils.getService().apihowtoplay(internalObject)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful()) {
                            val json: String = response.body()!!.toString()
                            val res = JSONObject(json)
                            // getString turns a JSON boolean true into "true", so both the boolean
                            // and the string form of the status reach the success branch.
                            if (res.getString("status")
                                    .equals("true")
                            ) {
                                pDialog.dismiss()
                                val jsonArray: JSONArray = res.getJSONArray("content")
                                val length: Int = jsonArray.length()
                                // Each entry reloads the WebView and overwrites video_link: with
                                // two entries, only the second entry's content and link remain.
                                for (i in 0..length - 1) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    val content =
                                        jsonObject.getString("how_to_play_content")
                                    video_link =
                                        jsonObject.getString("video_link")
                                    // The HTML string is loaded as UTF-8 text with no base URL and
                                    // no history URL.
                                    tvjobcontent1.loadDataWithBaseURL(
                                        null,
                                        content,
                                        "text/html",
                                        "utf-8",
                                        null
                                    )

                                    tvlink.setText("Watch it on Youtube")
                                }
                            } else {
                                pDialog.dismiss()
                                Snackbar.make(
                                    mainrelay,
                                    res.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                    .show()
                            }
                        } else if (response.code() == 500) {
                            // HTTP 500 gets its own message; any other non-2xx code falls through
                            // to the generic message below.
                            pDialog.dismiss()
                            Toast.makeText(
                                this@howtoplay,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            pDialog.dismiss()
                            Toast.makeText(
                                this@howtoplay,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Transport errors such as timeouts land here, and the Throwable's message is
                    // shown as it is.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@howtoplay, t.message, Toast.LENGTH_SHORT).show()
                    }

                })
        } else {
            // Dismissing here keeps the dialog closed even though it was never shown on this path.
            pDialog.dismiss()
            Snackbar.make(
                mainrelay,
                "No Internet Connection",
                Snackbar.LENGTH_SHORT
            )
                .show()
        }
    }
}
