/*
 * Shows the bid-type menu for one game, whose title and id come from the launching intent, and
 * opens Game_bid for the chosen type after asking the server for the game's status. Each image's
 * click listener calls apicheckgamestatus with the stored game id, the title and a fixed type code
 * from "1" to "7". That method posts app_key and game_id through AppUtils' service, shows pDialog
 * while the call is pending and hides it on every outcome. apicheckgamesactiveinactive builds the
 * same request for another endpoint and reads a "result" array instead of a single status.
 */
package com.e.BulletMatka

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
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

class Games : AppCompatActivity() {
    /**
     * One dialog shared by both request methods: shown before a call is enqueued and dismissed in
     * every response, failure and no-network branch.
     */
    lateinit var pDialog:ProgressDialog
    lateinit var mainrelay:RelativeLayout
    lateinit var tvsingle:ImageView
    lateinit var tvjodidigit:ImageView
    lateinit var tvsinglepana:ImageView
    lateinit var tvdoublepana:ImageView
    lateinit var tvtriplepana:ImageView
     /**
      * Nullable because getStringExtra returns null when the extra is absent; gameid below follows
      * the same rule.
      */
     var gametitle:String?=""
    var gameid:String?=""
    lateinit var tvhalfsangam:ImageView
    lateinit var tvfullsangam:ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_games)
        findViewById<ImageView>(R.id.imgback).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Dismissing straight after creation keeps the dialog hidden until a request calls show(),
        // whatever state Progressbar.progressDialog returns it in.
        pDialog= Progressbar.progressDialog(this)
        pDialog.dismiss()
        tvsingle=findViewById(R.id.tvsingle)
        tvjodidigit=findViewById(R.id.tvjodidigit)
        tvsinglepana=findViewById(R.id.tvsinglepana)
        tvdoublepana=findViewById(R.id.tvdoublepana)
        tvtriplepana=findViewById(R.id.tvtriplepana)
        tvhalfsangam=findViewById(R.id.halfsangam)
        tvfullsangam=findViewById(R.id.tvfullsangam)
        mainrelay=findViewById(R.id.mainrelaygames)
        // Nothing checks these values here; if the "title" or "id" extra is missing, the !! in the
        // click listeners throws a NullPointerException on the first tap instead.
        gametitle=intent.getStringExtra("title")
        gameid=intent.getStringExtra("id")
        // The seven listeners differ only in the type code, which apicheckgamestatus uses to pick
        // a branch and forwards to Game_bid as the "id" extra.
        tvsingle.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"1")
            }
        })
        tvjodidigit.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"2")
            }
        })
        tvsinglepana.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"3")
            }
        })
        tvdoublepana.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"4")
            }
        })
        tvtriplepana.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"5")
            }
        })
        tvhalfsangam.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"6")
            }
        })
        tvfullsangam.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!,gametitle!!,"7")
            }
        })
    }
    /**
     * iconid carries the game id and is sent as game_id, while id is the bid-type code. Retrofit
     * delivers the callbacks on the main thread, so they can touch views and start activities
     * directly. Example: a tap on tvjodidigit that gets game_status "0" shows the Jodi Digit
     * snackbar and stays here. A tap on tvsingle that gets "0" still opens Game_bid with
     * game_status "0".
     */
    fun apicheckgamestatus(iconid: String,title:String,id:String){
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.getApiKey())
            internalObject.addProperty("game_id", iconid)
            // Logs every request's game id at error level under the tag "internalObject".
            Log.e("internalObject","game_id=" +iconid)
            AppUtils.getService().apicheckgamestatus(internalObject).enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // body()!! throws if a successful response has no body. The Gson object is
                        // turned back into text so org.json's getString can read it.
                        val gson = response.body()!!
                        val jsonResponse = gson.toString()
                        val json = JSONObject(jsonResponse)
                        Log.e("mymy",json.toString())
                        pDialog.dismiss()
                        // Jodi digit, half sangam and full sangam are only open while game_status is "1"
                        if (id == "6" || id == "7" || id == "2") {
                            // getString throws JSONException when the response has no game_status,
                            // and nothing in this callback catches it.
                            if (json.getString("game_status") == "1"){
                                pDialog.dismiss()
                                val intent = Intent(this@Games, Game_bid::class.java)
                                intent.putExtra("id",id)
                                intent.putExtra("title",title)
                                intent.putExtra("gameid", iconid)
                                // On this branch the forwarded status is always "1".
                                intent.putExtra("game_status", json.getString("game_status"))
                                startActivity(intent)
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            }else{
                                // The snackbar message is chosen by type code: "2" names Jodi
                                // Digit, "6" Half Sangam, and anything else, here only "7", Full
                                // Sangam.
                                if(id == "2"){
                                    Snackbar.make(mainrelay, "Open session is completed. You can't place bid on Jodi Digit", Snackbar.LENGTH_SHORT).show()
                                }else if(id=="6"){
                                    Snackbar.make(mainrelay, "Open session is completed. You can't place bid on Half Sangam", Snackbar.LENGTH_SHORT).show()
                                }else{
                                    Snackbar.make(mainrelay, "Open session is completed. You can't place bid on Full Sangam", Snackbar.LENGTH_SHORT).show()
                                }
                                pDialog.dismiss()
                            }
                        }else{
                            pDialog.dismiss()
                            // Codes "1", "3", "4" and "5" reach this branch and open Game_bid
                            // whatever game_status the server returned, passing that value on
                            // unchanged.
                            val intent=Intent(this@Games,Game_bid::class.java)
                            intent.putExtra("id",id)
                            intent.putExtra("title",title)
                            intent.putExtra("gameid",iconid)
                            intent.putExtra("game_status",json.getString("game_status"))
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        }
                    } else {
                        pDialog.dismiss()
                        // A non-2xx status gets a generic toast, except 500, which gets its own
                        // message. The response body is not read on this path.
                        if (response.code() == 500) {
                            Toast.makeText(this@Games, "Internal server error", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(this@Games, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Called when the call could not complete, for example a network error or an
                // unparseable body; the throwable's message is shown as is.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Games, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // No request was sent and show() was never called on this path, so this dismiss only
            // keeps the dialog state consistent.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the same app_key and game_id body to a different endpoint. It starts Game_bid once for
     * each entry in "result" whose game_status is "1", passing the title and the game id as "id",
     * with no type code or status. Example: two entries with status "1" start Game_bid twice, and
     * an empty array only hides the dialog.
     */
    fun apicheckgamesactiveinactive(iconid: String,title:String){
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.getApiKey())
            internalObject.addProperty("game_id", iconid)
            Log.e("internalObject","game_id=" +iconid)
            AppUtils.getService().apicheckgamesactiveinactive(internalObject).enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val gson = response.body()!!
                        val jsonResponse = gson.toString()
                        val json = JSONObject(jsonResponse)
                        pDialog.dismiss()
                        // getJSONArray throws JSONException if "result" is missing or is not an
                        // array.
                        val mylist=json.getJSONArray("result")
                        val length = mylist.length()
                        for (i in 0 until length) {
                            val entry = mylist.getJSONObject(i)
                            var gameStatus:String = entry.getString("game_status")
                            Log.e("game_status","       "+gameStatus)
                            // Entries with any status other than "1" are only logged and skipped.
                            if(gameStatus=="1"){
                                val intent=Intent(this@Games,Game_bid::class.java)
                                intent.putExtra("title",title)
                                intent.putExtra("id",iconid)
                                startActivity(intent)
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            }
                        }
                    } else {
                        // Error handling matches apicheckgamestatus: a 500 toast or the generic
                        // one, and pDialog is always dismissed first.
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(this@Games, "Internal server error", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(this@Games, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Games, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
