/*
 * Shows the starline game-type picker for one game, checks that game's status with the server when
 * a type is tapped, and then opens the bid screen. onCreate reads the game's id and title from the
 * launching intent and binds four image buttons. Each button calls apicheckgamestatus with a fixed
 * type code. apicheckgamestatus posts the app key and game id, and its Retrofit callback either
 * starts gamebidstarline with the type, title, game id and returned game_status, or shows a
 * message. One progress dialog is shown before each request and dismissed again before any message
 * or navigation.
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

class starlinegames : AppCompatActivity() {
    lateinit var pDialog: ProgressDialog;
    /**
     * Root layout that anchors every Snackbar on this screen.
     */
    lateinit var mainrelay: RelativeLayout;
    var gameid : String? = "" ;
    var gametitle : String? = "" ;
    /**
     * Each button maps to one fixed type code for apicheckgamestatus: tvsingle sends "1",
     * tvsinglepana "3", tvdoublepana "4" and tvtriplepana "5".
     */
    lateinit var tvsingle: ImageView
    lateinit var tvsinglepana: ImageView
    lateinit var tvdoublepana: ImageView
    lateinit var tvtriplepana: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starlinegames)
        val backbutton = findViewById<ImageView>(R.id.imgback)
        backbutton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()    }
        })

        // Dismissed right away so the screen opens without the dialog; apicheckgamestatus shows it
        // again for each request.
        pDialog = Progressbar.progressDialog(this);
        pDialog.dismiss();
        tvsingle = findViewById(R.id.tvsingle)
        // Field names and view ids do not line up: tvsinglepana is bound to R.id.tvjodidigit,
        // tvdoublepana to R.id.tvsinglepana and tvtriplepana to R.id.tvdoublepana, so layout edits
        // must follow the ids, not the field names.
        tvsinglepana = findViewById(R.id.tvjodidigit)
        tvdoublepana = findViewById(R.id.tvsinglepana)
        tvtriplepana = findViewById(R.id.tvdoublepana)
        mainrelay = findViewById(R.id.mainrelaygames);

        // The click handlers unwrap both values with !!, so the launching intent must carry
        // "title" and "id"; if either is missing, tapping any button throws a
        // NullPointerException.
        gametitle = intent.getStringExtra("title");
        gameid = intent.getStringExtra("id");

        tvsingle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!, gametitle!!, "1")

            }
        })
        tvsinglepana.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!, gametitle!!, "3")

            }
        })
        tvdoublepana.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!, gametitle!!, "4")

            }
        })
        tvtriplepana.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                apicheckgamestatus(gameid!!, gametitle!!, "5")

            }
        })
    }

    /**
     * The first parameter is the game id: it is sent as game_id and forwarded as the "gameid"
     * extra. title is only passed through, and id is the type code that picks the branch below and
     * becomes the "id" extra. With no network, nothing is sent and only a Snackbar appears.
     */
    fun apicheckgamestatus(iconid: String, title: String, id: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show();
            var jsonObject: JsonObject = JsonObject();
            // The body has only app_key and game_id; the type code is not sent, so the returned
            // status is for the game as a whole.
            jsonObject.addProperty("app_key", AppUtils.getApiKey());
            jsonObject.addProperty("game_id", iconid);
            Log.e("internalObject", "" + jsonObject);
            // Retrofit on Android runs the call in the background and delivers onResponse or
            // onFailure on the main thread, so the callbacks can touch views and start activities.
            AppUtils.getService().apistarlinecheckgamestatus(jsonObject).enqueue(object :

                Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful()) {
                        // The Gson body is re-serialised and parsed with org.json so getString can
                        // read game_status as text; getString throws a JSONException if that key
                        // is absent.
                        val json: String = response.body()!!.toString()
                        val responseJson = JSONObject(json)
                        pDialog.dismiss();

                        // Jodi Digit ("2") and Half Sangam ("7") are only allowed while the game is open
                        if (id.equals("2") || id.equals("7")) {
                            // Only a game_status of exactly "1" lets these two types through; any
                            // other value, such as "0", shows the closed-session message for the
                            // chosen type instead.
                            if (responseJson.getString("game_status").equals("1")) {
                                pDialog.dismiss();
                                val intent = Intent(
                                    this@starlinegames,
                                    gamebidstarline::class.java
                                )
                                intent.putExtra("id", id)
                                intent.putExtra("title", title)
                                intent.putExtra("gameid", iconid)
                                intent.putExtra(
                                    "game_status",
                                    responseJson.getString("game_status")
                                )
                                startActivity(intent)
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            } else {
                                if (id.equals("2")) {
                                    Snackbar.make(
                                        mainrelay,
                                        "Open session is completed. You can't place bid on Jodi Digit",
                                        Snackbar.LENGTH_SHORT
                                    ).show();
                                } else
                                {
                                    Snackbar.make(
                                        mainrelay,
                                        "Open session is completed. You can't place bid on Half Sangam",
                                        Snackbar.LENGTH_SHORT
                                    ).show();
                                }
                                pDialog.dismiss();
                            }
                        } else {
                            // Every other type code skips the status check and opens the bid
                            // screen directly, still passing the server's game_status along.
                            pDialog.dismiss();
                            val intent = Intent(
                                this@starlinegames,
                                gamebidstarline::class.java
                            )
                            intent.putExtra("id", id)
                            intent.putExtra("title", title)
                            intent.putExtra("gameid", iconid)
                            intent.putExtra("game_status", responseJson.getString("game_status"))
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)

                        }
                    }
                    else
                    {
                        pDialog.dismiss();
                        // HTTP 500 gets its own message; any other non-2xx code, such as 404, gets
                        // the generic one.
                        if(response.code() == 500)
                        {
                            Toast.makeText(this@starlinegames,
                                "Internal server error", Toast.LENGTH_SHORT)
                                .show();
                        }
                        else
                        {
                            Toast.makeText(this@starlinegames,
                                "Server has encountered a problem and needs to close. " +
                                        "We are sorry for the inconvenience."
                                , Toast.LENGTH_SHORT)
                                .show();
                        }

                    }
                }

                // Network errors and failures to convert the response land here, and the
                // throwable's own message is shown as the toast text.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss();
                    Toast.makeText(this@starlinegames, t.message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            pDialog.dismiss();
            // Nothing is sent on this path, because AppUtils reported no network before the
            // request was built.
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
        }
    }

}
