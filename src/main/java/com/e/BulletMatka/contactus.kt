/*
 * Shows the app's support contact details. onCreate binds the views, reads the stored user id from
 * the "MyPrf" preferences, wires the tap handlers and then calls apigetcontactdetails. That method
 * posts app_key and user_id and, on a "true" status, copies the phone numbers, email addresses and
 * social links into the activity's String fields. Those fields are the state shared between the
 * network callback and the handlers: handlers read them only when tapped, so a tap acts on
 * whatever the last successful response stored. The response also decides which icons and second
 * rows are visible, and calls, mail and WhatsApp are handed to other apps by intents.
 */
package com.e.BulletMatka

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class contactus : AppCompatActivity() {

    lateinit var imgback: ImageView
    lateinit var pDialog: ProgressDialog
    lateinit var rlemail1: RelativeLayout
    lateinit var rlemail2: RelativeLayout
    lateinit var rlmobile1: RelativeLayout
    lateinit var rlmobile2: RelativeLayout
    lateinit var rlwhatapp: RelativeLayout
    lateinit var tvemail: TextView
    lateinit var tvemail2: TextView
    lateinit var tvmobile: TextView
    lateinit var tvmobile2: TextView
    lateinit var tvwhatappnuber: TextView
    lateinit var mainrelay: LinearLayout
    lateinit var imgyoutube: ImageView
    lateinit var imginstagram: ImageView
    lateinit var imgfacebook: ImageView
    lateinit var imgtwitter: ImageView
    lateinit var imggoogleplus: ImageView

    /**
     * These four start as empty strings and onCreate overwrites them from preferences, which gives
     * null when a key is absent.
     */
    var userid:String? =""
    var mobile:String? =""
    var email:String? =""
    var username:String? =""
    /**
     * These stay empty strings until a response with status "true" fills them; the click handlers
     * read them at tap time.
     */
    var mobile_1:String? =""
    var mobile_2:String? =""
    var whatsapp_no:String? =""
    var email_1:String? =""
    var email_2:String? =""
    var facebook:String? =""
    var twitter:String? =""
    var youtube:String? =""
    var google_plus:String? =""
    var instagram:String? =""
    var address:String? =""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus)
        mainrelay=findViewById(R.id.mainrelay)
        tvmobile=findViewById(R.id.tvmobile)
        tvmobile2=findViewById(R.id.tvmobile2)
        tvwhatappnuber=findViewById(R.id.tvwhatappnuber)
        tvemail=findViewById(R.id.tvemail)
        tvemail2=findViewById(R.id.tvemail2)
        rlmobile1=findViewById(R.id.rlmobile1)
        rlmobile2=findViewById(R.id.rlmobile)
        rlwhatapp=findViewById(R.id.rlwhatapp)
        rlemail1=findViewById(R.id.rlemail1)
        rlemail2=findViewById(R.id.rlemail)
        imgyoutube=findViewById(R.id.imgyoutube)
        imginstagram=findViewById(R.id.imginstagram)
        imgfacebook=findViewById(R.id.imgfacebook)
        imgtwitter=findViewById(R.id.imgtwitter)
        imggoogleplus=findViewById(R.id.imggoogleplus)
        imgback=findViewById(R.id.imgback)
        imgback.setOnClickListener{
            onBackPressed()
        }
        // The dialog is built once here and kept hidden until apigetcontactdetails shows it; each
        // branch of that method dismisses it again.
        pDialog=Progressbar.progressDialog(this)
        pDialog.dismiss()


        // Only user_id from these preferences goes into the request; if it is missing, Gson's
        // addProperty stores a JSON null for it.
        val pref = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = pref.getString("user_id", null)
        username = pref.getString("user_name", null)
        mobile = pref.getString("mobile", null)
        email = pref.getString("email", null)


        // Each icon handler reads its field when tapped, so it uses whatever URL the response
        // stored; before one has, there is nothing to open.
        imgyoutube.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(youtube)
            if (!youtube.isNullOrEmpty()) startActivity(intent)
        }
        imginstagram.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(instagram)
            if (!instagram.isNullOrEmpty()) startActivity(intent)
        }
        imgtwitter.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(twitter)
            if (!twitter.isNullOrEmpty()) startActivity(intent)
        }
        imgfacebook.setOnClickListener {
            // Opens the link through Chrome
            val uri = Uri.parse("googlechrome://navigate?url=$facebook")
            val i = Intent(Intent.ACTION_VIEW, uri)
            if (!facebook.isNullOrEmpty()) startActivity(i)
        }
        imggoogleplus.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(google_plus)
            if (!google_plus.isNullOrEmpty()) startActivity(intent)
        }

        // Passes the number as stored at the moment of the tap; callsend decides whether a call is
        // actually placed.
        rlmobile1.setOnClickListener {
            callsend(mobile_1!!)
        }
        rlmobile2.setOnClickListener {
            callsend(mobile_2!!)
        }
        rlwhatapp.setOnClickListener {
            try {
                // Opens a WhatsApp chat with the number directly
                whatsapp_no = whatsapp_no!!.replace(" ", "").replace("+", "")
                val sendIntent = Intent(Intent.ACTION_MAIN)
                sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsapp_no) + "@s.whatsapp.net")
                sendIntent.setPackage("com.whatsapp")
                startActivity(sendIntent)
            } catch (e: Exception) {
                Toast.makeText(this, "WhatsApp is not installed.", Toast.LENGTH_SHORT).show()
            }

        }
        rlemail1.setOnClickListener {
            emailsend(email_1!!)
        }
        rlemail2.setOnClickListener {
            emailsend(email_2!!)
        }
        apigetcontactdetails()

    }

    /**
     * Places a direct call with ACTION_CALL, not the dialer. If CALL_PHONE has not been granted,
     * it returns before startActivity without requesting the permission, so the tap has no visible
     * effect.
     */
    fun callsend(mobilesend:String){
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$mobilesend")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        startActivity(intent)
    }
    /**
     * Builds a send intent with one recipient and a fixed subject and body. The message/rfc822
     * type and the chooser let the user pick a mail app, and an ActivityNotFoundException, thrown
     * when no app can take it, becomes a toast.
     */
    fun emailsend(emailsend:String){
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailsend))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dream star line")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Enter you message here")

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this,
                "There are no email clients installed.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    /**
     * Runs once from onCreate. Retrofit on Android delivers onFailure and onResponse on the main
     * thread, so both callbacks touch views and the dialog directly.
     */
    fun apigetcontactdetails(){
        if (AppUtils.isNetworkAvailable(this)){
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", AppUtils.getApiKey())
            params.addProperty("user_id", userid)
            Log.e("internalObject", "res     user_id=$userid")
            AppUtils.getService().apigetcontactdetails(params).enqueue(object : Callback<JsonObject> {
                // Called for transport or conversion failures, where no HTTP response was read;
                // the throwable's message is shown as is.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@contactus, t.message,Toast.LENGTH_SHORT).show()
                }
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The Gson body is turned into text and re-parsed with org.json. Because
                        // getString converts values to strings, both "status": "true" and
                        // "status": true pass the check below.
                        val res = response.body()!!.toString()
                        val mainObject = JSONObject(res)
                        val status = mainObject.getString("status")
                        if (status == "true") {
                            pDialog.dismiss()
                            mobile_1 = mainObject.getString("mobile_1")
                            mobile_2 = mainObject.getString("mobile_2")
                            whatsapp_no = mainObject.getString("whatsapp_no")
                            email_1 = mainObject.getString("email_1")
                            email_2 = mainObject.getString("email_2")
                            facebook = mainObject.getString("facebook")
                            twitter = mainObject.getString("twitter")
                            youtube = mainObject.getString("youtube")
                            google_plus = mainObject.getString("google_plus")
                            instagram = mainObject.getString("instagram")

                            // Each optional icon or second row is set to GONE for an empty string
                            // and to VISIBLE otherwise, rather than relying on the layout default.
                            // For example, facebook = "" hides imgfacebook, while any other value
                            // shows it.
                            if (facebook==""){
                                imgfacebook.visibility=View.GONE
                            }else{
                                imgfacebook.visibility=View.VISIBLE
                            }
                            if (instagram==""){
                                imginstagram.visibility=View.GONE
                            }else{
                                imginstagram.visibility=View.VISIBLE
                            }
                            if (twitter==""){
                                imgtwitter.visibility=View.GONE
                            }else{
                                imgtwitter.visibility=View.VISIBLE
                            }
                            if (youtube==""){
                                imgyoutube.visibility=View.GONE
                            }else{
                                imgyoutube.visibility=View.VISIBLE
                            }
                            if (google_plus==""){
                                imggoogleplus.visibility=View.GONE
                            }else{
                                imggoogleplus.visibility=View.VISIBLE
                            }
                            // mobile_1, email_1 and whatsapp_no get no such check, so their rows
                            // keep the visibility they have in the layout.
                            if (mobile_2=="") {
                                rlmobile2.visibility = View.GONE
                            }else{
                                rlmobile2.visibility = View.VISIBLE
                            }
                            if (email_2==""){
                                rlemail2.visibility=View.GONE
                            }else{
                                rlemail2.visibility=View.VISIBLE
                            }

                            // The text views are filled only in this branch, so after a failed or
                            // rejected request they keep the layout's text.
                            tvmobile.text=mobile_1
                            tvmobile2.text=mobile_2
                            tvwhatappnuber.text=whatsapp_no
                            tvemail.text=email_1
                            tvemail2.text=email_2
                        }else {
                            // Any status other than "true" shows the server's msg in a snackbar
                            // and leaves every stored field unchanged.
                            pDialog.dismiss()
                            Snackbar.make(mainrelay , mainObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // For a non-2xx reply, code 500 gets its own message and every other code
                        // gets the same generic one.
                        if (response.code() == 500){
                            Toast.makeText(this@contactus, "Internal server error", Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(this@contactus, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        } else {
            // No request is made without a network. The dialog was not shown in this branch, so
            // dismiss only keeps the branches consistent.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }
}
