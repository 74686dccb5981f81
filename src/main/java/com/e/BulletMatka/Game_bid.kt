/*
 * Collects several bids for one game and sends them in a single request. onCreate fills the digit
 * choices for the bid type, wires up the dropdowns and the session group, and starts
 * apigetcurrentdate, which loads the wallet, bid limits and dates. Next validates the inputs, and
 * bitform or bitformsangum then adds or updates a row in bitformModel. addedrows and countrows
 * redraw the rows and rebuild the balance. Submit opens confirmdailog, which packs the rows into
 * JSON for apisubmitbid, and a successful reply clears the rows.
 */
package com.e.BulletMatka

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Adapters.BitForm1Adapter
import com.e.BulletMatka.Models.BitformModel
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The 220 panas of SessionCheckListener's list: three digits that never decrease, 0 counting as larger than 9. */
internal fun panas() = (0..999).map { String.format("%03d", it) }.filter { pana ->
    val d = pana.map { if (it == '0') 10 else it - '0' }
    // '0' maps to 10 so that it sorts after 9. For example, 150 gives 1,5,10 and is kept, while
    // 105 gives 1,10,5 and is dropped.
    d[0] <= d[1] && d[1] <= d[2]
}

/**
 * Bid screen of a market game, the twin of gamebidstarline. The "id" extra is the bid type "1" to
 * "7"; "6" and "7" take an open and a close number, filled by SessionCheckListener from the session
 * radio group. Each bid is sent with the session picked there.
 */
class Game_bid : AppCompatActivity() {
    lateinit var  mainrelay : RelativeLayout
    lateinit var imgback: ImageView
    lateinit var tvtite: TextView
    lateinit var btnnext: Button
    lateinit var btnsubmit: Button
    lateinit var edtdate: TextView
    lateinit var rlbtn: RelativeLayout
    lateinit var tvclose: TextView
    lateinit var tvopen: TextView
    lateinit var rvadd: RecyclerView
    lateinit var rlclose: RelativeLayout
    lateinit var edtcode: EditText
    lateinit var tvwallet: TextView
    var rg: RadioGroup? = null
    var radiomale: RadioButton? = null
    var userid:String?=""
    /**
     * Next accepts only open digits found in this list, so the bid type decides which entries are
     * valid.
     */
    internal var paymentname = mutableListOf<String>()
    /**
     * The close digits that Next accepts for the sangam types.
     */
    internal var paymentnameclose = mutableListOf<String>()
    lateinit var auto_complete_text_view: AutoCompleteTextView
    lateinit var autocompleteclose: AutoCompleteTextView
    /**
     * Holds "0" only until onCreate reads the "id" extra. If the extra is missing it becomes null,
     * which matches none of the bid-type branches.
     */
    var selectlist: String? = "0"
    // "1" while Open is checked, "2" for Close; set by SessionCheckListener.
    var sessiontype = "1"
    var selectedValueId = 0
    /**
     * Read fresh each time, so a row stores the session that was checked when the row was added or
     * updated.
     */
    val session: String get() = if (sessiontype == "1") "Open" else "Close"
    var gametitle: String? = ""
    var wallet_amt: String? = ""
    var new_date: String? = ""
    var gameid: String? = ""
    var game_status: String? = ""
    /**
     * Both limits are 0 until apigetcurrentdate fills them from the server's reply.
     */
    var max_bid_amount = 0
    var min_bid_amount = 0
    private var selectedItem: String? = ""
    private var selectedItemclose: String? = ""
    /**
     * Points still free: the wallet minus the sum of the rows, recomputed on each Next press.
     */
    var totalamount = 0
    /**
     * The pending bids. Rows are matched by digits and overwritten rather than duplicated, and
     * BitForm1Adapter works on this same list.
     */
    val bitformModel = ArrayList<BitformModel>()
    /**
     * Sum of the points over all rows, kept as a decimal string and rebuilt by countrows.
     */
    var bitbalance: String? = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_bid)
        edtdate = findViewById(R.id.edtdate)
        rlbtn = findViewById(R.id.rlbtn)
        edtcode = findViewById(R.id.edtcode)
        tvtite = findViewById(R.id.tvtite)
        btnsubmit = findViewById(R.id.text3)
        tvwallet = findViewById(R.id.tvwallet)
        tvclose = findViewById(R.id.tvclose)
        rlclose = findViewById(R.id.rlclose)
        tvopen = findViewById(R.id.tvopen)
        rg = findViewById(R.id.rg)
        radiomale = findViewById(R.id.radiomale)
        autocompleteclose = findViewById(R.id.autocompleteclose)
        auto_complete_text_view = findViewById(R.id.auto_complete_text_view)
        mainrelay = findViewById(R.id.mainrelaygamesbid)
        imgback = findViewById(R.id.imgback)
        btnnext = findViewById(R.id.btnnext)
        rvadd = findViewById(R.id.rvadd)
        rvadd.setHasFixedSize(true)
        val ctx: Context = this@Game_bid
        rvadd.setLayoutManager(LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false))
        imgback.setOnClickListener{
            onBackPressed()
        }
        val preferences =
            getSharedPreferences("MyPrf", MODE_PRIVATE)
        // Stays null if no user_id was saved, and is sent unchanged in both requests.
        userid = preferences.getString("user_id", null)

        selectlist= intent.getStringExtra("id")
        gametitle = intent.getStringExtra("title")
        gameid = intent.getStringExtra("gameid")
        game_status = intent.getStringExtra("game_status")
        // Type "1" offers the ten digits 0 to 9, and type "2" offers the 100 two-digit strings 00
        // to 99.
        if (selectlist == "1") {
            tvtite.setText("Single Digit")
            for (i in 0..9) paymentname.add(i.toString())
        } else if (selectlist == "2") {
            tvtite.setText("Jodi Digit")
            // %02d pads single digits, e.g. 7 becomes "07", so the typed jodi must have two
            // digits.
            for (i in 0..99) paymentname.add(String.format("%02d", i))
        } else if (selectlist == "3" || selectlist == "4" || selectlist == "5") {
            tvtite.setText(if (selectlist == "3") "Single Pana" else if (selectlist == "4") "Double Pana" else "Triple Pana")
            // The panas with three, two or one different digits for single, double or triple pana.
            panas().filterTo(paymentname) { it.toSet().size == 6 - selectlist!!.toInt() }
        } else if (selectlist == "6" || selectlist == "7") {
            tvtite.setText(if (selectlist == "6") "Half Sangam" else "Full Sangam")
            // Only the sangam types show the close input. For the other types its text stays empty
            // and is stored as the row's close digits.
            rlclose.visibility = View.VISIBLE
        }

        val adapter = ArrayAdapter(
            ctx,
            android.R.layout.simple_dropdown_item_1line,
            paymentname
        )
        auto_complete_text_view.setAdapter(adapter)
        // Suggestions appear from the first character typed.
        auto_complete_text_view.setThreshold(1)
        auto_complete_text_view.onItemClickListener = OpenItemClickListener(this)
        auto_complete_text_view.setOnDismissListener(EmptyDismissListener)
        val adapterclose = ArrayAdapter(
            ctx,
            android.R.layout.simple_dropdown_item_1line,
            paymentnameclose
        )
        autocompleteclose.setAdapter(adapterclose)
        autocompleteclose.setThreshold(1)
        autocompleteclose.onItemClickListener = CloseItemClickListener(this)
        autocompleteclose.setOnDismissListener(EmptyDismissListener)
        // Checking a session runs SessionCheckListener, which fills the sangam lists. Once the open
        // session is over only Close can be chosen.
        rg!!.setOnCheckedChangeListener(SessionCheckListener(this))
        if (game_status == "1") {
            rg!!.check(radiomale!!.id)
        } else {
            radiomale!!.isEnabled = false
            rg!!.check(R.id.radiofemale)
        }
       // The request is asynchronous: wallet_amt and the bid limits arrive later through its
       // callback, and the Next checks rely on them.
       apigetcurrentdate()
       btnnext.setOnClickListener{
           btnsubmit.visibility= View.VISIBLE
           val sangam = selectlist=="6" || selectlist == "7"
           // For example, a wallet of 500 with rows totalling 120 gives 380, so a bid of 400 is
           // refused.
           totalamount = Integer.parseInt(wallet_amt!!) - Integer.parseInt(bitbalance!!)
           // The checks run in order and stop at the first failure: open digits present and
           // listed, then for sangam the close digits, then points present, within the limits and
           // not above the free total.
           if (auto_complete_text_view.getText().toString().trim().length == 0) {
               Snackbar.make(mainrelay, "Enter digits", Snackbar.LENGTH_SHORT)
                   .show()
           } else if (!paymentname.contains(auto_complete_text_view.getText().toString().trim())) {
               Snackbar.make(
                   mainrelay,
                   "Please enter valid digits",
                   Snackbar.LENGTH_SHORT
               ).show()
           } else if (sangam && autocompleteclose.getText().toString().trim().length == 0) {
               Snackbar.make(
                   mainrelay,
                   "Enter close digits",
                   Snackbar.LENGTH_SHORT
               ).show()
           } else if (sangam && !paymentnameclose.contains(autocompleteclose.getText().toString().trim())) {
               Snackbar.make(
                   mainrelay,
                   "Please enter valid close digits",
                   Snackbar.LENGTH_SHORT
               ).show()
           } else if (edtcode.getText().length == 0) {
               Snackbar.make(mainrelay, "Enter points", Snackbar.LENGTH_SHORT)
                   .show()
           } else if (Integer.parseInt(edtcode.getText().toString()) < min_bid_amount || Integer.parseInt(
                   edtcode.getText().toString()
               ) > max_bid_amount
           ) {
               Snackbar.make(
                   mainrelay,
                   "Minimum bid points " + min_bid_amount
                       .toString() + " and Maximum bid points " + max_bid_amount,
                   Snackbar.LENGTH_SHORT
               ).show()
           } else if (Integer.parseInt(
                   edtcode.getText().toString()
               ) > totalamount
           ) {
               Snackbar.make(
                   mainrelay,
                   "Wallet points doesn't has sufficient points.",
                   Snackbar.LENGTH_SHORT
               ).show()
           } else if (sangam) {
               bitformsangum()
           } else {
               bitform()
           }
       }
        // Submit does nothing while no row exists.
        btnsubmit.setOnClickListener{
            if (bitformModel.size != 0) {
                confirmdailog()
            }
        }
    }
    /**
     * Called by OpenItemClickListener with the tapped suggestion.
     */
    fun setSelectedItem(item: String) {
        selectedItem = item
    }
    /**
     * Called by CloseItemClickListener with the tapped suggestion.
     */
    fun setSelectedItemclose(item: String) {
        selectedItemclose = item
    }
    fun bitformsangum() {
        rlbtn.visibility = View.VISIBLE
        var istrue = ""
        for (i in bitformModel.indices) {
            // A row matches if either typed number equals its open digits. For example, a row with
            // open 123 is overwritten by open 450 with close 123. Every matching row is
            // overwritten, not only the first.
            if (bitformModel[i].digits==auto_complete_text_view.text.toString().trim() || bitformModel[i].digits==autocompleteclose.text.toString().trim()) {
                bitformModel[i].points = edtcode.text.toString().trim()
                bitformModel[i].digits = auto_complete_text_view.text.toString().trim()
                bitformModel[i].digitsclose = autocompleteclose.text.toString().trim()
                bitformModel[i].session = session
                istrue = "1"
            }
        }
        // A new row is added only when no row matched.
        if (istrue != "1") {
            bitformModel.add(
                BitformModel(
                    "1",
                    edtdate.text.toString().trim(),
                    session,
                    auto_complete_text_view.text.toString().trim(),
                    autocompleteclose.text.toString().trim(),
                    edtcode.text.toString().trim()
                )
            )
        }
        addedrows("2")
        // The close field is cleared here because addedrows clears only the open digits and the
        // points.
        autocompleteclose.text.clear()
    }
    fun bitform() {
        rlbtn.visibility = View.VISIBLE
        var istrue = ""
        for (i in bitformModel.indices) {
            // Rows are keyed by open digits alone. Entering 5 again with 200 points replaces that
            // row's points and session instead of adding a second 5.
            if (bitformModel[i].digits==auto_complete_text_view.text.toString().trim()) {
                bitformModel[i].points = edtcode.text.toString().trim()
                bitformModel[i].session = session
                istrue = "1"
            }
        }
        if (istrue != "1") {
            bitformModel.add(
                BitformModel(
                    "1",
                    edtdate.text.toString().trim(),
                    session,
                    auto_complete_text_view.text.toString().trim(),
                    autocompleteclose.text.toString().trim(),
                    edtcode.text.toString().trim()
                )
            )
        }
        addedrows("1")
    }
    /**
     * After a row is added or replaced: bitbalance is rebuilt from all rows, the wallet label shows
     * what is left, the inputs are cleared and the rows are shown (typescreen "2" with close digits).
     */
    private fun addedrows(typescreen: String) {
        // Runs first so the wallet label reflects the row just added or changed.
        countrows()
        edtcode.text.clear()
        auto_complete_text_view.text.clear()
        // A new adapter is built on every change, always over the same bitformModel list.
        val adapter = BitForm1Adapter(this@Game_bid, bitformModel, typescreen)
        // A removed row's points go back: the balance is rebuilt from the rows left.
        adapter.setItemClickListener(object : BitForm1Adapter.ItemClickListener {
            override fun onItemClick(view: View, points: String?) {
                countrows()
                // Submit is hidden again once the last row has been removed.
                if (bitformModel.isEmpty()) btnsubmit.visibility = View.GONE
            }
        })
        rvadd.setAdapter(adapter)
    }
    private fun countrows() {
        // The balance is rebuilt from zero rather than adjusted, so additions, replacements and
        // removals all come out right. Rows of 50 and 30 with a wallet of 500 give 80 and show
        // 420.
        bitbalance = "0"
        for (i in bitformModel.indices) {
            bitbalance = (Integer.parseInt(bitbalance!!) + Integer.parseInt(
                bitformModel[i].points
            )).toString()
        }
        tvwallet.text = (Integer.parseInt(wallet_amt!!) - Integer.parseInt(bitbalance!!)).toString()
    }
    /**
     * Posts the app key, user and game. On success it takes the wallet, the limits and both dates
     * from the reply. date is only displayed, while new_date is what confirmdailog sends as
     * bid_date.
     */
    fun apigetcurrentdate() {
        if (AppUtils.isNetworkAvailable(this@Game_bid)) {
            val body = JsonObject()
            body.addProperty("app_key", AppUtils.getApiKey())
            body.addProperty("user_id", userid)
            body.addProperty("game_id", gameid)
            Log.e("bbb", body.toString())
            AppUtils.getService().apigetcurrentdate(body).enqueue(
                object : Callback<JsonObject?> {
                    override  fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        if (response.isSuccessful) {
                            val jsonpObject = response.body()!!.toString()
                            val jsob = JSONObject(jsonpObject)
                            // Kept as text and parsed each time the free total or the label is
                            // computed.
                            wallet_amt = jsob.getString("wallet_amt")
                            min_bid_amount = Integer.parseInt(jsob.getString("min_bid_amount"))
                            max_bid_amount = Integer.parseInt(jsob.getString("max_bid_amount"))
                            edtdate.text = jsob.getString("date")
                            new_date = jsob.getString("new_date")
                            tvwallet.text = wallet_amt
                            // Disabled so the date shown can't be changed by hand.
                            edtdate.isEnabled = false
                        } else {
                            // A 500 status gets its own message, and every other failed status
                            // shares one generic message.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@Game_bid,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@Game_bid,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Transport failures show the throwable's message.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Toast.makeText(this@Game_bid, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT)
                .show()
        }
    }
    fun apisubmitbid(mainObj: JsonObject) {
        if (AppUtils.isNetworkAvailable(this@Game_bid)) {
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.getApiKey())
            // The whole bid object travels under new_result, next to the app key.
            internalObject.add("new_result", mainObj)
            Log.e("internalObject", "      " + internalObject)
            AppUtils.getService().apisubmitbid(internalObject).enqueue(
                object : Callback<JsonObject?> {
                    override  fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        if (response.isSuccessful) {
                            var jsonpObject = response.body()!!.toString()
                            var jsob = JSONObject(jsonpObject)
                            // status arrives as text, and only "true" counts as accepted. Any
                            // other value keeps the rows so they can be sent again.
                            if (jsob.getString("status") == "true") {
                                successdialog()
                                Snackbar.make(mainrelay, jsob.getString("msg"), Snackbar.LENGTH_SHORT)
                                    .show()
                                bitformModel.clear()
                                btnsubmit.visibility = View.GONE
                                // An empty adapter replaces the old one so the cleared rows vanish
                                // from the list.
                                rvadd.setAdapter(BitForm1Adapter(this@Game_bid, bitformModel, ""))
                            } else {
                                Snackbar.make(mainrelay, jsob.getString("msg"), Snackbar.LENGTH_SHORT)
                                    .show()
                            }

                        } else {
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@Game_bid,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@Game_bid,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Toast.makeText(this@Game_bid, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT)
                .show()
        }
    }
    fun confirmdailog() {
        val d = Dialog(this@Game_bid)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View =
            inflater.inflate(R.layout.dialogbidsubmit, null, false)
        val window: Window? = d.getWindow()
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.setBackground(resources.getDrawable(R.drawable.roundalert))
        d.setContentView(view)
        val btncancel = d.findViewById<AppCompatButton>(R.id.btncancel)
        val btnconfirm = d.findViewById<AppCompatButton>(R.id.btnconfirm)
        btncancel.setOnClickListener(ConfirmDialogDismissListener(d))
        // Dismisses first, then builds one result entry per row with that row's own session,
        // digits, close digits and points.
        btnconfirm.setOnClickListener{
            d.dismiss()
            val biddingdetails = JsonArray()
            for (i in bitformModel.indices) {
                val json = JsonObject()
                json.addProperty("session", bitformModel[i].session)
                json.addProperty("digits", bitformModel[i].digits)
                json.addProperty("closedigits", bitformModel[i].digitsclose)
                json.addProperty("points", bitformModel[i].points)
                biddingdetails.add(json)
            }
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("Gamename",gametitle)
            // totalbit is the bitbalance that countrows last computed.
            jsonObject.addProperty("totalbit", bitbalance)
            jsonObject.addProperty("gameid", gameid)
            // pana carries the screen title, e.g. "Jodi Digit".
            jsonObject.addProperty("pana", tvtite.text.toString().trim())
            jsonObject.addProperty("bid_date", new_date)
            // The top-level session is the one checked at confirm time, which can differ from the
            // sessions stored in the rows.
            jsonObject.addProperty("session", session)
            jsonObject.add("result", biddingdetails)
            apisubmitbid(jsonObject)
            Log.e(
                "submitjsonobject",
                "submitjsonobject   " + jsonObject
            )
        }
        d.show()
    }
    private fun successdialog() {
        val d = Dialog(this@Game_bid)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View =
            inflater.inflate(R.layout.dialogsuccesful, null, false)
        val window: Window? = d.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.background = resources.getDrawable(R.drawable.roundalert)
        d.setContentView(view)
        val playagainbtn = d.findViewById<TextView>(R.id.playagainbtn)
        // The dialog has a single button, play again.
        playagainbtn.setOnClickListener(SuccessDialogDismissListener(d))
        d.show()
    }
}
