/*
 * Runs a bidding screen where the user enters numbers and points, builds a list of bids, and sends
 * them all in one request. onCreate reads the game kind from the intent and fills the
 * allowed-number lists. It then asks the server for the wallet, bid limits and dates through
 * apigetcurrentdate. Each press of the next button validates the inputs and hands them to bitform
 * or bitformsangum, which add or replace a row in bitformModel. Those methods then recompute
 * bitbalance, show the wallet minus that total, and attach a fresh adapter. The submit button
 * opens confirmdailog, which turns every row into JSON for apisubmitbid; on success that request
 * empties the list and reloads the wallet.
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
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Adapters.BitForm1Adapter
import com.e.BulletMatka.Adapters.starlinebidadapter
import com.e.BulletMatka.Models.BitformModel
import com.e.BulletMatka.Models.starlinebidmodel
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class gamebidstarline : AppCompatActivity() {
    lateinit var  mainrelay : RelativeLayout
    lateinit var imgback: ImageView
    lateinit var tvtite: TextView
    lateinit var btnnext: Button
    lateinit var btnsubmit: Button
    lateinit var edtdigits: EditText
    lateinit var edtdate: TextView
    lateinit var rlbtn: RelativeLayout
    lateinit var closebid: ImageView
    lateinit var tvclose: TextView
    lateinit var tvopen: TextView
    lateinit var rvadd: RecyclerView
    lateinit var rlclose: RelativeLayout
    lateinit var edtcode: EditText
    lateinit var tvwallet: TextView
    /**
     * Read from the "user_id" preference in onCreate. It is null when that key is absent, and is
     * put as-is into both the date request and the submitted bid.
     */
    var userid:String?=""
    /**
     * Saved under the "tx_id_line" preference after a submit that the server answers with status
     * "true".
     */
    var tx_id_starline: String? = "0"
    lateinit var pDialog: ProgressDialog
    /**
     * Holds the allowed open numbers for this game kind. It serves both as the dropdown's data and
     * as the validation set. The check is an exact match on the trimmed text, so with the "1" list
     * of "0" to "9", typing "10" or " 05" is rejected as not valid.
     */
    internal var paymentname = mutableListOf<String>()
    /**
     * Holds the allowed close numbers. It is filled only for kinds "6" and "7"; otherwise it stays
     * empty and the close dropdown offers nothing.
     */
    internal var paymentnameclose = mutableListOf<String>()
    lateinit var auto_complete_text_view: AutoCompleteTextView
    lateinit var autocompleteclose: AutoCompleteTextView
    /**
     * Replaced in onCreate by the "id" extra. It is null when the extra is missing, which matches
     * none of the branches below.
     */
    var selectlist: String? = "0"
    var session: String? = "Open"
    var gametitle: String? = ""
    /**
     * Kept as text and parsed with Integer.parseInt each time the next button is pressed and each
     * time the row total is recomputed.
     */
    var wallet_amt: String? = "0"
    var new_date: String? = ""
    var gameid: String? = ""
    var game_status: String? = ""
    /**
     * Both limits stay 0 until apigetcurrentdate answers. With max 0, any points above 0 fail the
     * range check. For example, 10 points shows "Minimum bid points 0 and Maximum bid points 0".
     */
    var max_bid_amount = 0
    var min_bid_amount = 0
    var selectedItem: String? = ""
    var selectedItemclose: String? = ""
    /**
     * Has two uses. Before validation it holds the wallet minus listed points; after a row click
     * it holds the new wallet label value.
     */
    var totalamount = 0
    var tx_id=""
    var naame=""
    /**
     * The bids entered so far. Every new starlinebidadapter gets this same list object, cast to
     * ArrayList (which a Kotlin mutableListOf is on the JVM), so the adapter and the activity work
     * on the same rows.
     */
    internal var bitformModel = mutableListOf<starlinebidmodel>()
    lateinit var starlinebidadapter: starlinebidadapter
    /**
     * The sum of points over all rows, held as decimal text. bitform and bitformsangum recompute
     * it from zero, a row click lowers it, and a successful submit resets it to "0". confirmdailog
     * sends it as "totalbit".
     */
    var bitbalance: String? = "0"
    lateinit var bitForm1Adapter:BitForm1Adapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gamebidstarline)
        edtdigits = findViewById(R.id.edtdigits)
        edtdate = findViewById(R.id.edtdate)
        rlbtn = findViewById(R.id.rlbtn)
        edtcode = findViewById(R.id.edtcode)
        tvtite = findViewById(R.id.tvtite)
        btnsubmit = findViewById(R.id.text3)
        tvwallet = findViewById(R.id.tvwallet)
        tvclose = findViewById(R.id.tvclose)
        rlclose = findViewById(R.id.rlclose)
        tvopen = findViewById(R.id.tvopen)
        autocompleteclose = findViewById(R.id.autocompleteclose)
        auto_complete_text_view = findViewById(R.id.auto_complete_text_view)
        mainrelay = findViewById(R.id.mainrelaygamesbid)
        imgback = findViewById(R.id.imgback)
        btnnext = findViewById(R.id.btnnext)
        rvadd = findViewById(R.id.rvadd)
        // Sets up the bid list to scroll vertically; rows are only shown once bitform or
        // bitformsangum attaches an adapter.
        rvadd.setHasFixedSize(true)
        val ctx: Context = this@gamebidstarline;
        val dialogview: View = LayoutInflater.from(ctx).inflate(R.layout.bitformlist, null)
        closebid = dialogview.findViewById(R.id.closebid)
        val rl1 = dialogview.findViewById<RelativeLayout>(R.id.rl1)
        rvadd.setLayoutManager(LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false))
        imgback.setOnClickListener{
            onBackPressed()
        }
        val preferences =
            getSharedPreferences("MyPrf", MODE_PRIVATE)
        // The stored user id; absent means null, which is then sent in the requests unchanged.
        userid = preferences.getString("user_id", null)

        // The "id" extra picks the number set. "1", "3", "4" and "5" fill paymentname, "6" and "7"
        // fill both lists, while any other value leaves them empty, so every typed number then
        // fails the "valid digits" check.
        selectlist= intent.getStringExtra("id")
        // The title is sent as "Gamename" on submit and stored as "starlinegamename". The game id
        // goes to both requests, and the status extra is only kept in a field.
        gametitle = intent.getStringExtra("title")
        gameid = intent.getStringExtra("gameid")
        game_status = intent.getStringExtra("game_status")
        if (selectlist == "1") {
            tvtite.setText("Single Digit")
            paymentname.add("0")
            paymentname.add("1")
            paymentname.add("2")
            paymentname.add("3")
            paymentname.add("4")
            paymentname.add("5")
            paymentname.add("6")
            paymentname.add("7")
            paymentname.add("8")
            paymentname.add("9")
        } else if (selectlist == "3") {
            tvtite.setText("Single Pana")
            paymentname.add("120")
            paymentname.add("123")
            paymentname.add("124")
            paymentname.add("125")
            paymentname.add("126")
            paymentname.add("127")
            paymentname.add("128")
            paymentname.add("129")
            paymentname.add("130")
            paymentname.add("134")
            paymentname.add("135")
            paymentname.add("136")
            paymentname.add("137")
            paymentname.add("138")
            paymentname.add("139")
            paymentname.add("140")
            paymentname.add("145")
            paymentname.add("146")
            paymentname.add("147")
            paymentname.add("148")
            paymentname.add("149")
            paymentname.add("150")
            paymentname.add("156")
            paymentname.add("157")
            paymentname.add("158")
            paymentname.add("159")
            paymentname.add("160")
            paymentname.add("167")
            paymentname.add("168")
            paymentname.add("169")
            paymentname.add("170")
            paymentname.add("178")
            paymentname.add("179")
            paymentname.add("180")
            paymentname.add("189")
            paymentname.add("190")

            paymentname.add("230")
            paymentname.add("234")
            paymentname.add("235")
            paymentname.add("236")
            paymentname.add("237")
            paymentname.add("238")
            paymentname.add("239")
            paymentname.add("240")
            paymentname.add("245")
            paymentname.add("246")
            paymentname.add("247")
            paymentname.add("248")
            paymentname.add("249")
            paymentname.add("250")
            paymentname.add("256")
            paymentname.add("257")
            paymentname.add("258")
            paymentname.add("259")
            paymentname.add("260")
            paymentname.add("267")
            paymentname.add("268")
            paymentname.add("269")
            paymentname.add("270")
            paymentname.add("278")
            paymentname.add("279")
            paymentname.add("280")
            paymentname.add("289")
            paymentname.add("290")

            paymentname.add("340")
            paymentname.add("345")
            paymentname.add("346")
            paymentname.add("347")
            paymentname.add("348")
            paymentname.add("349")
            paymentname.add("350")
            paymentname.add("356")
            paymentname.add("357")
            paymentname.add("358")
            paymentname.add("359")
            paymentname.add("360")
            paymentname.add("367")
            paymentname.add("368")
            paymentname.add("369")
            paymentname.add("370")
            paymentname.add("378")
            paymentname.add("379")
            paymentname.add("380")
            paymentname.add("389")
            paymentname.add("390")

            paymentname.add("450")
            paymentname.add("456")
            paymentname.add("457")
            paymentname.add("458")
            paymentname.add("459")
            paymentname.add("460")
            paymentname.add("467")
            paymentname.add("468")
            paymentname.add("469")
            paymentname.add("470")
            paymentname.add("478")
            paymentname.add("479")
            paymentname.add("480")
            paymentname.add("489")
            paymentname.add("490")

            paymentname.add("560")
            paymentname.add("567")
            paymentname.add("568")
            paymentname.add("569")
            paymentname.add("570")
            paymentname.add("578")
            paymentname.add("579")
            paymentname.add("580")
            paymentname.add("589")
            paymentname.add("590")

            paymentname.add("670")
            paymentname.add("678")
            paymentname.add("679")
            paymentname.add("680")
            paymentname.add("689")
            paymentname.add("690")

            paymentname.add("780")
            paymentname.add("789")
            paymentname.add("790")
            paymentname.add("890")
        } else if (selectlist == "4") {
            tvtite.setText("Double Pana")
            paymentname.add("100")
            paymentname.add("110")
            paymentname.add("112")
            paymentname.add("113")
            paymentname.add("114")
            paymentname.add("115")
            paymentname.add("116")
            paymentname.add("117")
            paymentname.add("118")
            paymentname.add("119")
            paymentname.add("122")
            paymentname.add("133")
            paymentname.add("144")
            paymentname.add("155")
            paymentname.add("166")
            paymentname.add("177")
            paymentname.add("188")
            paymentname.add("199")
            paymentname.add("200")
            paymentname.add("220")
            paymentname.add("223")
            paymentname.add("224")
            paymentname.add("225")
            paymentname.add("226")
            paymentname.add("227")
            paymentname.add("228")
            paymentname.add("229")
            paymentname.add("233")
            paymentname.add("244")
            paymentname.add("255")
            paymentname.add("266")
            paymentname.add("277")
            paymentname.add("288")
            paymentname.add("299")
            paymentname.add("300")

            paymentname.add("330")
            paymentname.add("334")
            paymentname.add("335")
            paymentname.add("336")
            paymentname.add("337")
            paymentname.add("338")
            paymentname.add("339")
            paymentname.add("344")
            paymentname.add("355")
            paymentname.add("366")
            paymentname.add("377")
            paymentname.add("388")
            paymentname.add("399")
            paymentname.add("400")

            paymentname.add("440")
            paymentname.add("445")
            paymentname.add("446")
            paymentname.add("447")
            paymentname.add("448")
            paymentname.add("449")
            paymentname.add("449")
            paymentname.add("455")
            paymentname.add("466")
            paymentname.add("477")
            paymentname.add("488")
            paymentname.add("499")
            paymentname.add("500")

            paymentname.add("550")
            paymentname.add("556")
            paymentname.add("557")
            paymentname.add("558")
            paymentname.add("559")
            paymentname.add("566")
            paymentname.add("577")
            paymentname.add("588")
            paymentname.add("599")
            paymentname.add("600")

            paymentname.add("660")
            paymentname.add("667")
            paymentname.add("668")
            paymentname.add("669")
            paymentname.add("677")
            paymentname.add("688")
            paymentname.add("699")
            paymentname.add("700")

            paymentname.add("770")
            paymentname.add("778")
            paymentname.add("779")
            paymentname.add("788")
            paymentname.add("799")
            paymentname.add("800")

            paymentname.add("880")
            paymentname.add("889")
            paymentname.add("899")
            paymentname.add("900")

            paymentname.add("990")
        } else if (selectlist == "5") {
            tvtite.setText("Triple Pana")
            paymentname.add("000")
            paymentname.add("111")
            paymentname.add("222")
            paymentname.add("333")
            paymentname.add("444")
            paymentname.add("555")
            paymentname.add("666")
            paymentname.add("777")
            paymentname.add("888")
            paymentname.add("999")
        } else if (selectlist == "6" || selectlist == "7") {
            // As on Game_bid's open session: an open digit 0 to 9 and a close paana, one of panas().
            tvtite.setText(if (selectlist == "6") "Half Sangam" else "Full Sangam")
            // Only the sangam kinds make the close row visible here; every other kind leaves it as
            // the layout defines it.
            rlclose.visibility = View.VISIBLE
            for (i in 0..9) paymentname.add(i.toString())
            paymentnameclose.addAll(panas())
        }

        // The open dropdown filters paymentname after one typed character. Picking an entry only
        // records selectedItem, while validation and new rows read the field's text.
        val adapter = ArrayAdapter(
            ctx,
            android.R.layout.simple_dropdown_item_1line,
            paymentname
        )
        auto_complete_text_view.setAdapter(adapter)
        auto_complete_text_view.setThreshold(1)
        auto_complete_text_view.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, pos, id ->
                selectedItem = parent.getItemAtPosition(pos).toString()
            }
        // The close dropdown works the same way over paymentnameclose, so it shows suggestions
        // only for kinds "6" and "7".
        val adapterclose = ArrayAdapter(
            ctx,
            android.R.layout.simple_dropdown_item_1line,
            paymentnameclose
        )
        autocompleteclose.setAdapter(adapterclose)
        autocompleteclose.setThreshold(1)
        autocompleteclose.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, pos, id ->
                selectedItemclose = parent.getItemAtPosition(pos).toString()
            }
        autocompleteclose.setOnDismissListener(
            object : AutoCompleteTextView.OnDismissListener{
                override fun onDismiss() {
                }

            })
       // This request supplies wallet_amt, the bid limits and the dates. Until it answers, the
       // limits are 0 and wallet_amt is "0".
       apigetcurrentdate()
       // The submit button is made visible before any check, so it appears even when validation
       // fails; it acts only once bitformModel has rows. Checks run in order, and the first
       // failure shows a snackbar and stops.
       btnnext.setOnClickListener{
           btnsubmit.visibility= View.VISIBLE
           if (selectlist=="6" || selectlist == "7") {
               var digits = auto_complete_text_view.getText().toString()
               Log.e("digits","            "+digits.trim())
               // This is the wallet minus points already listed, worked out before checking. For
               // example, wallet "500" and bitbalance "120" give 380, so a 400-point bid is
               // refused. A row for the same numbers that this bid would replace still counts in
               // the 120.
               totalamount = Integer.parseInt(wallet_amt!!) - Integer.parseInt(bitbalance!!)
               // The sangam path checks the open number, then the close number, then the points,
               // each first for blank and then for membership or range.
               if (auto_complete_text_view.getText().toString().trim().length == 0) {
                   Snackbar.make(mainrelay, "Enter digits", Snackbar.LENGTH_SHORT)
                       .show()
               } else if (!paymentname.contains(auto_complete_text_view.getText().toString().trim())) {
                   Snackbar.make(
                       mainrelay,
                       "Please enter valid digits",
                       Snackbar.LENGTH_SHORT
                   ).show()
               } else if (autocompleteclose.getText().toString().trim().length == 0) {
                   Snackbar.make(
                       mainrelay,
                       "Enter close digits",
                       Snackbar.LENGTH_SHORT
                   ).show()
               } else if (!paymentnameclose.contains(autocompleteclose.getText().toString().trim())) {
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
               } else {
                   // Reached only when every check passed and the points fit within the wallet
                   // minus listed points.
                   bitformsangum()
               }
           }else{
               // Same wallet-minus-listed figure as the sangam path, but only the open number and
               // the points are checked here.
               totalamount = Integer.parseInt(wallet_amt!!) - Integer.parseInt(bitbalance!!)
               Log.e("digits","            "+Integer.parseInt(wallet_amt!!)+"   "+bitbalance+"    "+totalamount.toString())
               if (auto_complete_text_view.getText().toString().trim().length == 0) {
                   Snackbar.make(mainrelay, "Enter digits", Snackbar.LENGTH_SHORT)
                       .show()
               } else if (!paymentname.contains(auto_complete_text_view.getText().toString().trim())) {
                   Snackbar.make(
                       mainrelay,
                       "Please enter valid digits",
                       Snackbar.LENGTH_SHORT
                   ).show()
               } else if (edtcode.getText().length==0) {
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
               } else {
                   // Adds or replaces a single-number row.
                   bitform()
               }
           }
       }
        // Opens the confirmation only when at least one row is listed; with an empty list the
        // press does nothing.
        btnsubmit.setOnClickListener{
            if (bitformModel.size != 0) {
                confirmdailog()
            }
        }
    }
    private fun hideKeyboard() {
        var view: View
        view = currentFocus!!
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Adds the validated open and close pair to bitformModel, or overwrites the points of a row
     * with the same pair. It then recomputes bitbalance and the wallet label, clears all three
     * inputs, and attaches a new adapter in mode "2".
     */
    fun bitformsangum() {
        rlbtn.visibility = View.VISIBLE
        var istrue = ""
        if (bitformModel.size != 0) {
            for (i in bitformModel.indices) {
                // An existing row is reused when it is the same bid: its open and close digits
                // equal the new ones. That row then takes the new points, so points are replaced
                // rather than added.
                if (bitformModel[i].digits==auto_complete_text_view.text.toString().trim() && bitformModel[i].digitsclose==autocompleteclose.text.toString().trim()) {
                    bitformModel[i].points = edtcode.text.toString().trim()
                    bitformModel[i].digits = auto_complete_text_view.text.toString().trim()
                    bitformModel[i].digitsclose = autocompleteclose.text.toString().trim()
                    // The matched row's session is blanked. confirmdailog sends "Open" for every
                    // row whatever this field holds.
                    bitformModel[i].session = ""
                    istrue = "1"
                }
            }
        }
        if (istrue != "1") {
            // The new row takes the current date label text, the trimmed open and close numbers,
            // and the trimmed points, together with the fixed values "1" and "".
            bitformModel.add(
                starlinebidmodel(
                    "1",
                    edtdate.text.toString().trim(),
                    "",
                    auto_complete_text_view.text.toString().trim(),
                    autocompleteclose.text.toString().trim(),
                    edtcode.text.toString().trim()
                )
            )
        }
        // bitbalance restarts from "0" and sums every row, so a replaced amount is not counted
        // twice. For example, rows of 100 and 50 give 150; changing the 50 row to 80 gives 180,
        // not 230.
        if (bitformModel.size != 0) {
            bitbalance = "0"
            for (i in bitformModel.indices) {
                bitbalance = (Integer.parseInt(bitbalance!!) + Integer.parseInt(
                    bitformModel[i].points
                )).toString()
                Log.e(
                    "categoryId  ",
                    "screen  1     " + Integer.parseInt(bitbalance!!) + "      " + Integer.parseInt(
                        bitformModel[i].points
                    ).toString()
                )
            }
            // Continuing that example, wallet 500 minus 180 shows 320. This path also writes that
            // figure to the "walletbalance" preference.
            val remaining = Integer.parseInt(wallet_amt!!) - Integer.parseInt(bitbalance!!)
            tvwallet.text = remaining.toString()

            val editor = getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
            editor.putString("walletbalance", remaining.toString())
            editor.apply()
            editor.commit()

        }
        // The inputs are cleared so the next entry starts blank; the entered values now live only
        // in the row.
        edtcode.text.clear()
        auto_complete_text_view.text.clear()
        autocompleteclose.text.clear()
        // A new adapter in mode "2" is built over the same list after each add, replacing the one
        // the list was showing.
        starlinebidadapter = starlinebidadapter(this@gamebidstarline, bitformModel as ArrayList<starlinebidmodel>,"2")
        rvadd.setAdapter(starlinebidadapter)
        // The listener goes on the new adapter each time, so clicks reach whichever adapter the
        // list currently shows.
        starlinebidadapter.setItemClickListener(object : com.e.BulletMatka.Adapters.starlinebidadapter.ItemClickListener{
            override fun onItemClick(view: View, points: String) {
                if (bitformModel.size == 1) {
                    btnsubmit.visibility = View.GONE
                    // points is added back to the shown wallet and taken off bitbalance as a
                    // points amount, so it must parse as an integer. For example, a label of 380
                    // and a row of 120 become 500 shown, with bitbalance going from 120 to 0.
                    totalamount = Integer.parseInt(tvwallet.text.toString()) + Integer.parseInt(points)
                    bitbalance = (Integer.parseInt(bitbalance!!) - Integer.parseInt(points)).toString()
                    tvwallet.text = totalamount.toString()
                } else {
                    totalamount = Integer.parseInt(tvwallet.text.toString()) + Integer.parseInt(points)
                    bitbalance = (Integer.parseInt(bitbalance!!) - Integer.parseInt(points)).toString()
                    tvwallet.text = totalamount.toString()
                }
                Log.e("digits  ", "screen  3    " + Integer.parseInt(bitbalance!!) + "      " + totalamount.toString())

            }

        })

    }
    /**
     * The single-number counterpart of bitformsangum. It matches an existing row on the open
     * number alone and does not write "walletbalance". It leaves the close field untouched and
     * attaches the adapter in mode "1".
     */
    fun bitform() {
        rlbtn.visibility = View.VISIBLE
        var istrue = ""
        if (bitformModel.size != 0) {
            for (i in bitformModel.indices) {
                    // Only the open number is compared, so entering the same number again replaces
                    // that row's points rather than adding a second row.
                    if (bitformModel[i].digits==auto_complete_text_view.text.toString().trim()) {
                        bitformModel[i].points = edtcode.text.toString().trim()
                        bitformModel[i].digits = auto_complete_text_view.text.toString().trim()
                        istrue = "1"

                    }

            }
        }
        if (istrue != "1") {
            // The close value stored is whatever the close field holds, which for these kinds is
            // the field's untouched content.
            bitformModel.add(
                starlinebidmodel(
                    "1",
                    edtdate.text.toString().trim(),
                    "",
                    auto_complete_text_view.text.toString().trim(),
                    autocompleteclose.text.toString().trim(),
                    edtcode.text.toString().trim()
                )
            )
        }
        // bitbalance is recomputed from zero exactly as in bitformsangum; the remaining wallet is
        // only shown, not saved.
        if (bitformModel.size != 0) {
            bitbalance = "0"
            for (i in bitformModel.indices) {
                bitbalance = (Integer.parseInt(bitbalance!!) + Integer.parseInt(
                    bitformModel[i].points
                )).toString()
                Log.e(
                    "categoryId  ",
                    "screen  1     " + Integer.parseInt(bitbalance!!) + "      " + Integer.parseInt(
                        bitformModel[i].points
                    ).toString()
                )
            }
            val remaining = Integer.parseInt(wallet_amt!!) - Integer.parseInt(bitbalance!!)
            tvwallet.text = remaining.toString()

        }
        edtcode.text.clear()
        auto_complete_text_view.text.clear()
        // Mode "1" is the adapter mode for single-number rows, as "2" is for sangam rows.
        starlinebidadapter = starlinebidadapter(this@gamebidstarline, bitformModel as ArrayList<starlinebidmodel>,"1")
        rvadd.setAdapter(starlinebidadapter)
        starlinebidadapter.setItemClickListener(object : com.e.BulletMatka.Adapters.starlinebidadapter.ItemClickListener{
            override fun onItemClick(view: View, points: String) {
                // Same handling as the sangam listener: the clicked row's points go back onto the
                // label and off bitbalance. The submit button is hidden when the list holds one
                // row at click time.
                if (bitformModel.size == 1) {
                    btnsubmit.visibility = View.GONE
                    totalamount = Integer.parseInt(tvwallet.text.toString()) + Integer.parseInt(points)
                    bitbalance = (Integer.parseInt(bitbalance!!) - Integer.parseInt(points)).toString()
                    tvwallet.text = totalamount.toString()
                } else {
                    totalamount = Integer.parseInt(tvwallet.text.toString()) + Integer.parseInt(points)
                    bitbalance = (Integer.parseInt(bitbalance!!) - Integer.parseInt(points)).toString()
                    tvwallet.text = totalamount.toString()
                }
                Log.e("digits  ", "screen  3    " + Integer.parseInt(bitbalance!!) + "      " + totalamount.toString())

            }

        })

    }
    /**
     * Posts app_key, user_id and game_id, then fills wallet_amt, the min and max limits, the date
     * label and new_date from the reply. Every bid check depends on these values, and the method
     * runs again after a successful submit so the wallet reflects the server.
     */
    fun apigetcurrentdate() {
        // With no connection nothing is requested, so wallet_amt stays "0" and the min/max limits
        // stay 0.
        if (AppUtils.isNetworkAvailable(this@gamebidstarline)) {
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
                            // The body goes through its string form into org.json. A missing key
                            // makes getString throw, and a non-integer limit makes parseInt throw,
                            // so fields after that point are not set.
                            val jsob = JSONObject(response.body()!!.toString())
                            wallet_amt = jsob.getString("wallet_amt")
                            min_bid_amount = Integer.parseInt(jsob.getString("min_bid_amount"))
                            max_bid_amount = Integer.parseInt(jsob.getString("max_bid_amount"))
                            // The "date" value is shown and copied into each new row. "new_date"
                            // is kept for the submitted bid_date and saved under the "datee"
                            // preference.
                            edtdate.text = jsob.getString("date")
                            new_date = jsob.getString("new_date")
                            val editor = getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
                            editor.putString("datee", jsob.getString("new_date"))
                            editor.apply()
                            editor.commit()
                            // The label shows the full wallet, with no listed points taken off;
                            // rows added later lower it again.
                            tvwallet.text = wallet_amt
                            // After loading, the date label can no longer be edited.
                            edtdate.isEnabled = false
                        } else {
                            // HTTP 500 gets its own message; any other unsuccessful code shows the
                            // generic one.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@gamebidstarline,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@gamebidstarline,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Covers transport errors and a reply that cannot be converted; the
                    // throwable's message is shown as is.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Toast.makeText(this@gamebidstarline, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // Without a connection the limits and wallet stay at their earlier values, which are
            // zero on first load.
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT)
                .show()
        }
    }
    /**
     * Sends the payload built by confirmdailog, wrapped under "new_result" next to app_key.
     */
    fun apisubmitbid(mainObj: JsonObject) {
        if (AppUtils.isNetworkAvailable(this@gamebidstarline)) {
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", AppUtils.getApiKey())
            internalObject.add("new_result", mainObj)
            Log.e("internalObject", "      " + internalObject)
            AppUtils.getService().apistarlinesubmitbid (internalObject).enqueue(
                object : Callback<JsonObject?> {
                    override  fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        if (response.isSuccessful) {
                            var jsob = JSONObject(response.body()!!.toString())
                            // Success is decided by the "status" field compared as text, so only
                            // the exact string "true" counts.
                            if (jsob.getString("status") == "true") {
                                // On success the dialog, the saved tx id, the message, the cleared
                                // list and a fresh wallet load all happen in that order.
                                successdialog()
                                val editor = getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
                                editor.putString("tx_id_line", tx_id_starline)
                                editor.apply()
                                editor.commit()
                                Snackbar.make(mainrelay, jsob.getString("msg"), Snackbar.LENGTH_SHORT)
                                    .show()
                                // The list is emptied and a new adapter is attached over it, so
                                // the screen shows no rows after success; the wallet is loaded
                                // again and nothing counts as listed.
                                bitformModel.clear()
                                bitbalance = "0"
                                apigetcurrentdate()
                                btnsubmit.visibility = View.GONE
                                starlinebidadapter = starlinebidadapter(this@gamebidstarline, bitformModel as ArrayList<starlinebidmodel>,"")
                                rvadd.setAdapter(starlinebidadapter)

                            } else {
                                // Any other status shows the server's message, and the listed rows
                                // are kept so the user can submit again.
                                Snackbar.make(mainrelay, jsob.getString("msg"), Snackbar.LENGTH_SHORT)
                                    .show()
                            }

                        } else {
                            // HTTP errors follow the same split as the date request, and the rows
                            // are kept here too.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@gamebidstarline,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@gamebidstarline,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Toast.makeText(this@gamebidstarline, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT)
                .show()
        }
    }
    /**
     * Shows a confirm dialog. Cancel closes it; confirm closes it, turns every row into JSON and
     * passes the result to apisubmitbid.
     */
    fun confirmdailog() {
        val ctx: Context = this@gamebidstarline
        val d = Dialog(ctx)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View =
            inflater.inflate(R.layout.dialogbidsubmit, null, false)
        val window: Window? = d.getWindow()
        // The window background is cleared so the rounded drawable on the view sets the dialog's
        // visible shape.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.setBackground(resources.getDrawable(R.drawable.roundalert))
        d.setContentView(view)
        val btncancel = d.findViewById<AppCompatButton>(R.id.btncancel)
        val btnconfirm = d.findViewById<AppCompatButton>(R.id.btnconfirm)
        if (selectlist=="6" || selectlist == "7"){
            bitForm1Adapter = BitForm1Adapter(
                ctx,
                bitformModel as ArrayList<BitformModel>,"2"
            )
        }else{
            bitForm1Adapter = BitForm1Adapter(
                ctx,
                bitformModel as ArrayList<BitformModel>,"1"
            )
        }

        // Cancel only closes the dialog, and the listed rows stay unchanged.
        btncancel.setOnClickListener{
            d.dismiss()
        }
        // The dialog is dismissed before the request is built; results arrive later through
        // apisubmitbid's callback.
        btnconfirm.setOnClickListener{
            d.dismiss()
            val biddingdetails = JsonArray()
            for (i in bitformModel.indices) {
                var digit = bitformModel[i].digits
                val json = JsonObject()
                val ssion = bitformModel[i].session
                // Each row is sent with session "Open", its open and close numbers, and its
                // points, all as strings.
                json.addProperty("session", "Open")
                json.addProperty("digits", bitformModel[i].digits)
                json.addProperty("closedigits", bitformModel[i].digitsclose)
                json.addProperty("points", bitformModel[i].points)
                biddingdetails.add(json)
            }
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("Gamename",gametitle)
            // totalbit is the bitbalance text, such as "180" for rows of 100 and 80.
            jsonObject.addProperty("totalbit", bitbalance)
            // These preferences are written before the request is sent, so they hold the values
            // even if the submit fails.
            val editor = getSharedPreferences("MyPrf", MODE_PRIVATE).edit()
            editor.putString("Totalbits", bitbalance)
            editor.putString("starlinegamename", gametitle)
            editor.apply()
            editor.commit()
            jsonObject.addProperty("gameid", gameid)
            // "pana" is the title set in onCreate, for example "Single Pana" or "Half Sangam", and
            // "session" is always "Open".
            jsonObject.addProperty("pana", tvtite.text.toString().trim())
            // bid_date is new_date from apigetcurrentdate, and stays "" if that request has not
            // answered.
            jsonObject.addProperty("bid_date", new_date)
            jsonObject.addProperty("session", "Open")
            jsonObject.add("result", biddingdetails)
            apisubmitbid(jsonObject)
            Log.e(
                "submitjsonobject",
                "submitjsonobject   " + jsonObject
            )
        }

        d.show()
    }
    /**
     * Shows the success dialog after the server accepts a submit; its play-again button only
     * closes it.
     */
    private fun successdialog() {

        val d = Dialog(this@gamebidstarline)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View =
            inflater.inflate(R.layout.dialogsuccesful, null, false)
        val window: Window? = d.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.background = resources.getDrawable(R.drawable.roundalert)
        d.setContentView(view)
        val playagainbtn = d.findViewById<TextView>(R.id.playagainbtn)
        playagainbtn.setOnClickListener {
            d.dismiss()
        }
        d.show()
    }


}
