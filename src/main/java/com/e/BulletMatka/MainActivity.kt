/*
 * Runs the app's home screen. onCreate binds the main views and the navigation drawer header,
 * wires each entry to another screen or an outside intent, reads the stored session from the
 * "MyPrf" preferences and loads the banner images once. Each onResume and each swipe-to-refresh
 * calls apigetdashboarddata. Its callback fills the fields below, caches many of them back into
 * "MyPrf", shows or hides the betting views, may hand off to the login or maintenance screen, and
 * rebuilds the game list from homeModel. Both requests share one progress dialog, pDialog, which
 * is shown before a request and dismissed in every callback branch.
 */
package com.e.BulletMatka

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e.BulletMatka.Adapters.HomeRecyclerAdapter
import com.e.BulletMatka.Adapters.MainSliderAdapter
import com.e.BulletMatka.Models.ResultHome
import com.e.BulletMatka.Utilty.PicassoImageLoadingService
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

import ss.com.bannerslider.Slider
import ss.com.bannerslider.event.OnSlideClickListener

/**
 * Keeps view references bound in onCreate and values taken from the server. The nullable string
 * fields start empty and keep their last server value between refreshes.
 */
class MainActivity : AppCompatActivity() {


    lateinit var tooolbar : MaterialToolbar
    lateinit var drawerLayout: DrawerLayout
    private lateinit var navHeader: View
    private lateinit var walletimage: ImageView
    private lateinit var btnstarline: LinearLayout
    lateinit var profiletxt: TextView
    lateinit var wintxt: TextView
    lateinit var bidtxt: TextView
    lateinit var tvplay: TextView
    lateinit var tvbidhistory: TextView
    lateinit var listDialog1: Dialog
    lateinit var gameratetxt: TextView
    lateinit var tvnumber: TextView
    lateinit var tvrates: TextView
    private lateinit var tvbalance: TextView
    lateinit var name: TextView
    /**
     * URLs of the banner images. apigetsliderimages empties this list, its callback refills it,
     * and setupViews hands the same list to MainSliderAdapter.
     */
    lateinit var imagelist: ArrayList<String>
    lateinit var mainrelay:RelativeLayout
    lateinit var sliderr: Slider
    lateinit var tvratespp: TextView
    lateinit var tvmobile: TextView
    internal lateinit var recyclerviewcourse: RecyclerView
    lateinit var tvname: TextView
    lateinit var tvchangepssword: TextView
    lateinit var tvlogout: TextView
    var rl1: RelativeLayout? = null
    lateinit var tvshare: TextView
    lateinit var tvmyprofile: TextView
    lateinit var winrelay: LinearLayout
    lateinit var lvwhatsapp: LinearLayout
    lateinit var lvcallme: LinearLayout
    lateinit var lvcontactus: LinearLayout
    lateinit var walletll: LinearLayout
    lateinit var drawer: ImageView

    var show: Boolean = false
    lateinit var imgback:ImageView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Read from the "user_id" preference in onCreate and null if that key is absent. Sent as
     * user_id in each dashboard request.
     */
    var userid: String?=""
    var wallet_amt: String?=""
    var game_id: String?=""
    var charturl: String?=""
    lateinit var recyclerView: RecyclerView
    lateinit var pDialog: ProgressDialog
    /**
     * Copied from account_block_status on each successful dashboard response. The value "0" clears
     * the stored session and opens the login screen.
     */
    var accountblockstatus: String?=""
    var app_maintainence_msg: String?=""
    /**
     * Copied from betting_status. "0" hides the wallet and bidding views. The value is also passed
     * to HomeRecyclerAdapter.
     */
    var rvstatus: String?=""
    var maintenacestatus: String?=""
    var blockstatus: String?=""
    var transfer_point_status: String=""
    /**
     * Reloaded from the "countdown" preference in each onResume, so it is null when that key was
     * never written. The dashboard callback changes it to "1" only when the value read was exactly
     * "0".
     */
    var countdown: String? = "0"
    /**
     * This field and those down to app_date are filled only by a dashboard response whose status
     * is "true".
     */
    var user_current_version: String=""
    var user_minimum_version: String=""
    var pop_status: String=""
    var messagebtn: String=""
    var link: String=""
    var link_btn_text: String=""
    var action_type: String=""
    var action_btn_text: String=""
    var app_date: String=""
    /**
     * Sent as player_id with the dashboard request and logged in onCreate.
     */
    var player_id: String?=""
    var currentVersion: String=""
    var currentVersion1: Double=0.0
    var username: String?=""
    /**
     * Text for the share intent. It is null until the first successful dashboard response sets it
     * from share_msg.
     */
    var share_msg: String?=""
    var app_link: String?=""
    /**
     * Starts as the "mobileno" preference, which is also shown in the drawer. Each dashboard
     * response overwrites it with mobile_no, and that number is what the WhatsApp and call buttons
     * use.
     */
    var mobile_no: String?=""
    var user_minimum_version1 = 0.000
    /**
     * The same list object backs every adapter built here. Callers clear it right after starting a
     * dashboard request. On Android, Retrofit delivers callbacks on the main thread, so the clear
     * runs before the response refills the list.
     */
    val homeModel: ArrayList<ResultHome> = ArrayList()
    lateinit var imgRates: ImageView
    lateinit var imgHistory: ImageView
    lateinit var imgPlay: ImageView
    /**
     * Copied from withdraw_status and cached under "withdrawstatus".
     */
    var withdrawstatus: String =""


    /**
     * Builds the screen and wires every listener before any request starts. pDialog has to exist
     * before apigetsliderimages runs at the end of this method. onResume runs after this method
     * and makes the first dashboard request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        listDialog1 = Dialog(this)
        tvbalance = findViewById(R.id.tvbalance)
        walletimage= findViewById(R.id.walletimage)
        btnstarline = findViewById(R.id.btnstarline)
        imagelist = ArrayList()
        mainrelay = findViewById(R.id.mainrelayapp)
        recyclerView = findViewById(R.id.rcvhome)
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        lvwhatsapp = findViewById(R.id.lvwhatsapp)
        lvcallme = findViewById(R.id.lvcallme)
        drawerLayout = findViewById(R.id.drawer_layout)
        // The drawer entries live in header view 0 of the NavigationView, so they are looked up
        // there and not in the activity layout.
        navHeader = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        walletll= navHeader.findViewById(R.id.walletll)
        tvname= navHeader.findViewById(R.id.tvname)
        tvmobile= navHeader.findViewById(R.id.tvmobile)
        tvlogout= navHeader.findViewById(R.id.tvlogout)
        tvchangepssword = navHeader.findViewById(R.id.tvchangepssword)
        tvplay = navHeader.findViewById(R.id.tvplay)
        tvrates = navHeader.findViewById(R.id.tvrates)
        tvratespp = navHeader.findViewById(R.id.tvratespp)
        tvshare = navHeader.findViewById(R.id.tvshare)
        tvmobile = navHeader.findViewById(R.id.tvmobile)
        tvmyprofile = navHeader.findViewById(R.id.tvmyprofile)
        tvbidhistory = navHeader.findViewById(R.id.tvHistory)
        lvcontactus = navHeader.findViewById(R.id.lvcontactus)
        imgRates = navHeader.findViewById(R.id.imgRates)
        imgHistory = navHeader.findViewById(R.id.imgHistory)
        imgPlay = navHeader.findViewById(R.id.imgPlay)
        winrelay = navHeader.findViewById(R.id.winhistoryll)
        drawer=findViewById(R.id.drawer)

        drawer.setOnClickListener {
            drawerLayout.openDrawer(Gravity.START)
        }

        btnstarline.setOnClickListener {
            val i = Intent(this@MainActivity,starline::class.java)
            startActivity(i)
        }

        // The drawer wallet row, the wallet icon and the balance text all open the same Wallet
        // screen.
        walletll.setOnClickListener{
            val i = Intent(this@MainActivity,Wallet::class.java)
            startActivity(i)
        }

        winrelay.setOnClickListener {
            val i = Intent(this@MainActivity,WinningHistory::class.java)
            startActivity(i)
        }

        Log.e("maaaagg", show.toString())


        walletimage.setOnClickListener{
            val i = Intent(this@MainActivity,Wallet::class.java)
            startActivity(i)
        }

        tvbalance.setOnClickListener{
            val i = Intent(this@MainActivity,Wallet::class.java)
            startActivity(i)
        }

        // Asks for confirmation in a bottom sheet before logging out. "No" only dismisses the
        // sheet.
        tvlogout.setOnClickListener {

            val d = BottomSheetDialog(this@MainActivity)
            val inflater = this@MainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogLayout = inflater.inflate(R.layout.dialoglogout, null, false)
            // The window background is made transparent so the rounded roundalert drawable shows
            // at the corners.
            d.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialogLayout.background = resources.getDrawable(R.drawable.roundalert)
            d.setContentView(dialogLayout)

            val yes = d.findViewById<TextView>(R.id.yes)
            val no = d.findViewById<TextView>(R.id.no)

            d.show()

            // findViewById on a dialog returns a nullable view, so dialoglogout must contain views
            // with ids yes and no.
            yes!!.setOnClickListener {
                d.dismiss()
                val pref = getSharedPreferences("MyPrf", MODE_PRIVATE)
                val editor = pref.edit()
                editor.remove("user_id")
                editor.remove("security")
                editor.remove("mobile")
                // clear() empties the whole "MyPrf" file, which also drops app_link, countdown and
                // the cached dashboard values, not just the keys removed above.
                editor.clear()
                editor.apply()
                val i = Intent (this@MainActivity, login::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                // Finishing here means Back from the login screen does not return to the
                // logged-out home screen.
                finish()
            }

            no!!.setOnClickListener {
                d.dismiss()
            }
        }

        tvmyprofile.setOnClickListener {
            val i = Intent(this@MainActivity,Profile::class.java)
            startActivity(i)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }

        // Sends share_msg as plain text. Before the first dashboard response this extra is null.
        tvshare.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_msg)
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }

        tvratespp.setOnClickListener {
            val intent = Intent (Intent.ACTION_VIEW)
            // app_link is the stored link until a dashboard response whose status is "true"
            // brings a new one; before any, there is nothing to open.
            intent.data = Uri.parse (app_link)
            if (!app_link.isNullOrEmpty()) startActivity (intent)
        }

        lvcontactus.setOnClickListener {
            val i = Intent(this@MainActivity,contactus::class.java)
            startActivity(i)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }


        tvrates.setOnClickListener {
            val i = Intent(this@MainActivity,Gamerates::class.java)
            startActivity(i)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }


        tvchangepssword.setOnClickListener {
            val i = Intent(this@MainActivity,changepasswordinapp::class.java)
            startActivity(i)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }



        tvplay.setOnClickListener {
            val i = Intent(this@MainActivity,howtoplay::class.java)
            startActivity(i)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }

        tvbidhistory.setOnClickListener {
            val i = Intent(this@MainActivity,Bidhistory::class.java)
            i.putExtra("back","1")
            startActivity(i)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        mSwipeRefreshLayout.isRefreshing = false
        // Creates the shared dialog and hides it at once. Later show() and dismiss() calls then
        // always work on an initialized lateinit property.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        // Builds a WhatsApp link from mobile_no. If the number is still null, the string template
        // inserts the text "null" into the link.
        lvwhatsapp.setOnClickListener {
            var contact = mobile_no
            var url = "https://api.whatsapp.com/send?phone=$contact"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        // Turns the swipe spinner off immediately and leaves pDialog to show progress. The list is
        // cleared after the request is started, in the same order as onResume.
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {

            apigetdashboarddata()
            homeModel.clear()
            mSwipeRefreshLayout.isRefreshing = false
        })

        // Only the layout manager is set here. Each successful dashboard response attaches a new
        // adapter.
        recyclerView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        recyclerView.layoutManager = LinearLayoutManager(this)


        // getString returns null for missing user_id, mobileno or user_name keys. app_link
        // defaults to an empty string, which keeps the rate-app entry inactive.
        val pref1 = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid = pref1.getString("user_id", null)
        mobile_no = pref1.getString("mobileno", null)
        username = pref1.getString("user_name", null)
        app_link = pref1.getString("app_link", "")
        tvname.text = username
        tvmobile.text = mobile_no


        Log.e("player_id", "player_id" + player_id)
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
        lvcallme.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse ("tel:$mobile_no"))
            startActivity(intent)
        }
        // A blocked account is logged out and sent back to the login screen
        if (accountblockstatus == "0") {
            val pref = getSharedPreferences("MyPrf", MODE_PRIVATE)
            val editor = pref.edit()
            editor.remove("user_id")
            editor.remove("mobile")
            // commit() writes the removal synchronously, so the keys are gone before the login
            // activity starts. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing login
            // instance in the task.
            editor.commit()
            val i = Intent(this, login::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
        }
        // The banner images are requested once per creation, not on every resume.
        apigetsliderimages()
    }

    /**
     * Re-reads countdown so that the dashboard callback compares against the stored value. The
     * request is only enqueued here; its result arrives after homeModel has been cleared below.
     */
    override fun onResume() {

        val sharedpref = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        countdown = sharedpref.getString("countdown", null)

        apigetdashboarddata()
        super.onResume()
        homeModel.clear()
    }

    /**
     * Called only from the slider callback, after imagelist is filled and Slider.init has run. It
     * attaches the adapter and starts on the first slide.
     */
    private fun setupViews(){

        sliderr = findViewById<Slider>(R.id.banner_slider)

        sliderr.setAdapter(MainSliderAdapter(this,imagelist))
        sliderr.setSelectedSlide(0)
        // Sets a 5000 ms interval, which replaces the 1000 ms set in the callback just before this
        // call.
        sliderr.setInterval(5000)
        // With looping off, the slider does not wrap from the last banner back to the first.
        sliderr.setLoopSlides(false)
        sliderr.setOnSlideClickListener(object:OnSlideClickListener{
            override fun onSlideClick(position: Int) {
             position.toString()
            }
        })
    }

    /**
     * Posts only app_key. On success the callback collects the slider_image of each sliderdata
     * entry and then configures the slider. Every branch, including the one with no network,
     * dismisses pDialog.
     */
    fun apigetsliderimages() {
        // The list is emptied before the network check, so a failed or skipped request leaves no
        // stale banner URLs behind.
        imagelist.clear()
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.apiKey)
            Log.e("internalObject", "res     $internalObject")
            AppUtils.getService().apigetsliderimages(internalObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: retrofit2.Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // Converts the Gson body into an org.json object by way of its string
                        // form. The body must be non-null, and getString throws JSONException when
                        // status is missing.
                        val jsob = JSONObject (response.body()!!.toString())
                        if (jsob.getString("status") == "true") {
                            pDialog.dismiss()
                            val jsonArray = jsob.getJSONArray("sliderdata")
                            val size = jsonArray.length()
                            // Keeps server order. For example, three sliderdata entries give
                            // imagelist indexes 0 to 2, and slide 0 is the first entry.
                            for (i in 0 until size) {
                                val obj_inn = jsonArray.getJSONObject(i)
                                imagelist.add(obj_inn.getString("slider_image"))
                            }
                            // Registers a Picasso-based image loader with the slider library
                            // before setupViews attaches the adapter that needs it.
                            Slider.init(PicassoImageLoadingService(this@MainActivity))
                            sliderr = findViewById(R.id.banner_slider)
                            sliderr.setInterval(1000)
                            setupViews()
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, jsob.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // HTTP 500 gets its own message. Every other unsuccessful code shares the
                        // generic text.
                        if (response.code() == 500) {
                            Toast.makeText(this@MainActivity, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@MainActivity, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Covers transport errors and exceptions raised while making the call. The
                // throwable's own message is shown.
                override fun onFailure(call: Call<JsonObject>, throwable: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@MainActivity, throwable.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // No request is sent, so imagelist stays empty and the slider is not set up.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }


    /**
     * Posts app_key, user_id and player_id. The callback reads the top-level fields, caches them,
     * applies the block, maintenance and betting flags, and then, only when status is "true",
     * reads the version and popup fields and rebuilds the game list.
     */
    fun apigetdashboarddata() {
        if (AppUtils.isNetworkAvailable(this)) {

            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.apiKey)
            // Gson's addProperty stores a null value as JSON null, so a missing stored user_id is
            // sent as null.
            internalObject.addProperty("user_id", userid)
            internalObject.addProperty("player_id", player_id)
            AppUtils.getService().apigetdashboarddata(internalObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: retrofit2.Response<JsonObject>) {

                    // Every key read below, up to the status check, is required even when status
                    // is not "true". A missing key throws JSONException inside the callback.
                    if (response.isSuccessful) {
                        pDialog.dismiss()
                        btnstarline.visibility = View.VISIBLE
                        // As in the slider call, the body is assumed non-null on success.
                        val jsobj = JSONObject(response.body()!!.toString())
                        Log.e("ttttt", jsobj.toString())
                        withdrawstatus=jsobj.getString("withdraw_status")
                        maintenacestatus = jsobj.getString("maintainence_msg_status")
                        app_maintainence_msg = jsobj.getString("app_maintainence_msg")
                        share_msg = jsobj.getString("share_msg")
                        wallet_amt = jsobj.getString("wallet_amt")
                        mobile_no = jsobj.getString("mobile_no")

                        rvstatus = jsobj.getString("betting_status")
                        transfer_point_status = jsobj.getString("transfer_point_status")
                        accountblockstatus = jsobj.getString("account_block_status")


                        // The balance shows the raw wallet_amt string with no formatting.
                        tvbalance.text = wallet_amt

                        // finish() does not leave the callback. The caching, maintenance and list
                        // steps below still run for a blocked account.
                        if (accountblockstatus == "0") {
                            val pref = getSharedPreferences("MyPrf", MODE_PRIVATE)
                            val editor = pref.edit()
                            editor.remove("user_id")
                            editor.remove("mobile")
                            // commit() removes the session keys before the login screen starts.
                            editor.commit()
                            val i = Intent(this@MainActivity, login::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(i)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            }
                            finish()
                        }

                        // Caches these values in "MyPrf" under the keys shown. The WhatsApp number
                        // is stored as "whatappnumber".
                        val pref2 = this@MainActivity.getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                        val editor1 =
                            pref2.edit()

                        editor1.putString("withdrawstatus",withdrawstatus)
                        editor1.putString("wallet_amt",wallet_amt)
                        editor1.putString("whatappnumber",mobile_no)
                        editor1.putString("maintenancemsg",app_maintainence_msg)
                        editor1.putString("transfer_point_status",transfer_point_status)
                        editor1.putString("share_msg",share_msg)

                        editor1.apply()
                        editor1.commit()

                        // "1" opens the maintenance screen and finishes this one. Any other value
                        // leaves the home screen in place.
                        if (maintenacestatus == "1") {
                            val i = Intent(this@MainActivity, maintenancescreen::class.java)
                            startActivity(i)
                            finish()
                        }


                        // Only the exact string "0" hides the betting views. Any other value, such
                        // as "1" or "", shows all of them, including btnstarline, which was made
                        // visible above.
                        if (rvstatus == "0") {
                            walletimage.visibility = View.GONE
                            tvbalance.visibility = View.GONE
                            btnstarline.visibility = View.GONE
                            walletll.visibility = View.GONE
                            winrelay.visibility = View.GONE
                            tvbidhistory.visibility = View.GONE
                            imgHistory.visibility=View.GONE
                            tvrates.visibility = View.GONE
                            tvplay.visibility = View.GONE
                            imgRates.visibility = View.GONE
                            imgPlay.visibility = View.GONE
                        } else {
                            walletimage.visibility = View.VISIBLE
                            tvbalance.visibility = View.VISIBLE
                            btnstarline.visibility = View.VISIBLE
                            walletll.visibility = View.VISIBLE
                            winrelay.visibility = View.VISIBLE
                            tvbidhistory.visibility = View.VISIBLE
                            imgHistory.visibility=View.VISIBLE
                            tvrates.visibility = View.VISIBLE
                            tvplay.visibility = View.VISIBLE
                            imgRates.visibility = View.VISIBLE
                            imgPlay.visibility = View.VISIBLE
                        }

                        // Stops the refresh spinner and dismisses the dialog again, whatever
                        // status holds.
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()
                        // When status is not "true", app_link and the popup fields keep their
                        // earlier values and no new adapter is attached.
                        if (jsobj.getString("status") == "true") {

                            app_link = jsobj.getString("app_link")
                            user_current_version = jsobj.getString("user_current_version")
                            user_minimum_version = jsobj.getString("user_minimum_version")
                            pop_status = jsobj.getString("pop_status")
                            messagebtn = jsobj.getString("message")
                            link = jsobj.getString("link")
                            link_btn_text = jsobj.getString("link_btn_text")
                            action_type = jsobj.getString("action_type")
                            action_btn_text = jsobj.getString("action_btn_text")
                            app_date = jsobj.getString("app_date")

                            // Storing app_link lets the next onCreate start with this link, since
                            // it is read from "app_link" there.
                            val pref9 = getSharedPreferences("MyPrf", MODE_PRIVATE)
                            val editor7 = pref9.edit()
                            editor7.putString("app_link",app_link)
                            editor7.putString("maintenancemsg",app_maintainence_msg)
                            editor7.apply()
                            editor7.commit()
                            Log.e("mmaa", editor7.toString())


                            // A stored "0" becomes "1" both in preferences and in memory, so the
                            // next onResume reads "1" and skips this step.
                            if (countdown.equals("0")) {
                                val pref8 = getSharedPreferences("MyPrf", MODE_PRIVATE)
                                val editor6 = pref8.edit()
                                editor6.putString("countdown", "1")
                                editor6.apply()
                                editor6.commit()
                                countdown = "1"
                            }


                            // Each result entry must carry every key read below. msg_status is
                            // read as an int, and the rest as strings.
                            val jsonArray =  jsobj.getJSONArray ("result")

                            for (i in 0 until jsonArray.length()) {
                                val obj_inn =  jsonArray.getJSONObject(i)
                                val close_result = obj_inn.getString("close_result")
                                val close_time = obj_inn.getString("close_time")
                                val game_id = obj_inn.getString("game_id")
                                val game_name = obj_inn.getString("game_name")
                                val game_name_hindi = obj_inn.getString("game_name_hindi")
                                val game_name_letter = obj_inn.getString("game_name_letter")
                                val msg = obj_inn.getString("msg")
                                val msg_status = obj_inn.getInt("msg_status")
                                val open_result = obj_inn.getString("open_result")
                                val open_time = obj_inn.getString("open_time")
                                val open_time_sort = obj_inn.getString("open_time_sort")
                                val web_chart_url = obj_inn.getString("web_chart_url")

                                // Rows are added in server order to the list that onResume or the
                                // refresh listener has just cleared. The arguments follow
                                // ResultHome's constructor order.
                                homeModel.add(ResultHome(close_result, close_time, game_id, game_name, game_name_hindi, game_name_letter, msg, msg_status, open_result, open_time, open_time_sort, web_chart_url))
                            }

                            // A new adapter is built on every successful refresh. rvstatus cannot
                            // be null here, because getString set it above.
                            val recyclerAdapter = HomeRecyclerAdapter(this@MainActivity, homeModel,rvstatus!!)
                            recyclerView.adapter = recyclerAdapter
                            recyclerAdapter.setItemClickListener(object: HomeRecyclerAdapter.ItemClickListener{
                                override fun onItemClick(view: View, category_id: String, gamename: String) {

                                }
                            })
                        }
                    } else if (response.code() == 500) {
                        // Same split as the slider call: HTTP 500 gets its own message, and every
                        // other failing code gets the generic one.
                        pDialog.dismiss()
                        Toast.makeText(this@MainActivity, "Internal server error", Toast.LENGTH_SHORT).show()
                    } else {
                        pDialog.dismiss()
                        Toast.makeText(this@MainActivity, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                }

                // On failure the list stays empty, because its caller cleared it and no rows are
                // added.
                override fun onFailure(call: Call<JsonObject>, throwable: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@MainActivity, throwable.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // With no network the request is skipped and only a toast is shown. The caller still
            // clears homeModel.
            pDialog.dismiss()
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }

    }
}
