/*
 * Runs the deposit screen: it loads the user's deposit limits and latest fund request, checks the
 * typed amount, starts a UPI payment through EasyUpiPayment, reports a successful payment to the
 * server, and uploads a payment-slip image for the latest request. Each network helper posts a
 * JsonObject through AppUtils.getService(), shows the shared pDialog, and in its Retrofit callback
 * fills fields that click handlers read later. So min_amt, max_amt, upi_payment_id and
 * fund_request_id hold data only after their responses arrive. Payment results come back through
 * PaymentStatusListener, and upload progress comes back through
 * ProgressRequestBody.UploadCallbacks, which drive the separate horizontal progressDialog.
 */
package com.e.BulletMatka

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.e.BulletMatka.Adapters.AddfundstransactionAdapter
import com.e.BulletMatka.Models.AddfundsModel
import com.e.BulletMatka.Utilty.FileUtils
import com.e.BulletMatka.Utilty.ProgressRequestBody
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.shreyaspatil.easyupipayment.EasyUpiPayment
import com.shreyaspatil.easyupipayment.listener.PaymentStatusListener
import com.shreyaspatil.easyupipayment.model.PaymentApp
import com.shreyaspatil.easyupipayment.model.TransactionDetails
import com.shreyaspatil.easyupipayment.model.TransactionStatus

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Random

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passes itself as the ProgressRequestBody callback in upload() and as the payment
 * status listener before startPayment(), so both kinds of result arrive in the overrides below.
 */
class AddFunds : AppCompatActivity(), ProgressRequestBody.UploadCallbacks, PaymentStatusListener {
    /**
     * Shared spinner for every API helper: each helper shows it before enqueueing, and every
     * response, failure and offline branch dismisses it.
     */
    lateinit var pDialog: ProgressDialog
    lateinit var imgback: ImageView
    val UPI_PAYMENT: Int = 0
    private lateinit var rgbtns: RadioGroup
    private lateinit var gpaybtn: RadioButton
    private lateinit var phonepebtn: RadioButton
    private lateinit var othersbtn: RadioButton
    lateinit var imgquestion1: ImageView
    lateinit var rvtransaction: RecyclerView
    lateinit var edtamount: EditText
    lateinit var mainrelay: LinearLayout
    lateinit var rl: RelativeLayout
    lateinit var rldetails: RelativeLayout
    lateinit var btnnext: AppCompatButton
    lateinit var btnupload: AppCompatButton
    lateinit var tvrequestnumber: TextView
    lateinit var tvrequestamount: TextView
    lateinit var tvrequestday: TextView
    lateinit var tvrequeststatus: TextView
    lateinit var tvtitleamount: TextView
    lateinit var tvrequestview: TextView
    lateinit var imgquestion: ImageView
    /**
     * Read from the "MyPrf" preferences in onCreate and sent as "user_id" in every request; it is
     * null when the key has never been saved.
     */
    var userid: String? = ""
    var mobile: String? = ""
    /**
     * Both limits stay 0 until apilastfundrequestdetail parses "min_amt" and "max_amt". Until then
     * the next button accepts only an amount of exactly 0, because the inclusive check needs 0 <=
     * amount <= 0.
     */
    var min_amt = 0
    var max_amt = 0
    var ac_holder_name: String? = ""
    var account_number: String? = ""
    var ifsc_code: String? = ""
    /**
     * Reused backing list for the deposit history adapter; apigetdepositlist clears it before
     * refilling, so a refresh replaces rows instead of appending them.
     */
    val addfundsmodel = ArrayList<AddfundsModel>()
    /**
     * Id of the latest fund request, taken from the last element of "last_req_detail"; upload()
     * sends it as the "f_id" form part.
     */
    var fund_request_id: String? = ""
    var request_amount: String? = ""
    var request_number: String? = ""
    var request_status: String? = ""
    var insert_date: String? = ""
    /**
     * Payee VPA copied from the admin bank details; the UPI builder is created only when this is
     * non-null.
     */
    var upi_payment_id: String? = ""
    var status: String? = ""
    var count = 0
    var methodchoose = 0
    /**
     * Keeps the last built payment. When no builder is made on a tap, the previous instance is
     * started again; if none exists yet, the !! throws and the catch block shows the error as a
     * toast.
     */
    var easyUpiPayment: EasyUpiPayment? = null
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Request codes that tie each permission request to its branch in onRequestPermissionsResult.
     * GALLERY matches the picker request in onActivityResult.
     */
    private val MY_PERMISSIONS_REQUEST_STORAGE_CODE = 197
    private lateinit var progressDialog: ProgressDialog
    private val MY_PERMISSIONS_REQUEST_CAMERA_CODE = 341
    private val GALLERY = 1
    private val CAMERA = 2
    var checkvalue: String = ""
    /**
     * Filled by getPathFromURI with the MediaStore DATA column; it keeps its previous value when a
     * lookup fails, and that value is then returned.
     */
    var imageFilePath: String = ""
    /**
     * Set when the UPI row is tapped and read by onTransactionSuccess. It must be set before the
     * payment result arrives, or the !! there throws.
     */
    var transactionId: String? = null
    var txnref: String = ""
    /**
     * Server flags "0"/"1" that decide which of the three UPI radio buttons are shown.
     */
    var otherstatus : String = ""
    var gpaystatus : String = ""
    var phonepestatus : String = ""
    /**
     * Exactly one of these three is "1" after a radio is checked, and the other two are "0". All
     * three stay empty until the first check. They pick the PaymentApp and are sent as "upigpay",
     * "upiphonepe" and "otherupi".
     */
    var upigpay : String = ""
    var upiphonepe : String = ""
    var upiothers : String = ""
    /**
     * Views are bound before any listener or API call touches them, because the network callbacks
     * write into these lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_funds)

        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        rgbtns = findViewById(R.id.rgbtns)
        gpaybtn = findViewById(R.id.gpaybtn)
        phonepebtn = findViewById(R.id.phonepebtn)
        othersbtn = findViewById(R.id.othersbtn)
        edtamount = findViewById(R.id.edtamount)
        mainrelay = findViewById(R.id.mainrelay)
        btnnext = findViewById(R.id.btnnext)
        tvrequestnumber = findViewById(R.id.tvrequestnumber)
        tvrequestamount = findViewById(R.id.tvrequestamount)
        tvrequestday = findViewById(R.id.tvrequestday)
        tvrequeststatus = findViewById(R.id.tvrequeststatus)
        tvtitleamount = findViewById(R.id.tvtitleamount)
        rl = findViewById(R.id.rl)
        rldetails = findViewById(R.id.rldetails)
        btnupload = findViewById(R.id.btnupload)
        // Opens the gallery picker; the chosen image returns to onActivityResult under the GALLERY
        // code and is then uploaded against fund_request_id.
        btnupload.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY)
        }
        tvrequestview = findViewById(R.id.tvrequestview)
        imgquestion = findViewById(R.id.imgquestion)
        rvtransaction = findViewById(R.id.rvtransaction)
        // A vertical linear layout holds the deposit history, whose adapter is replaced on every
        // successful list load.
        rvtransaction.setHasFixedSize(true)
        rvtransaction.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        // Keeps the three UPI flags consistent with the checked radio. The final else runs only
        // when the group reports a change with none of the three checked, for example after the
        // check is cleared.
        rgbtns.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, i: Int) {
                if (gpaybtn.isChecked) {
                    upigpay = "1"
                    upiphonepe = "0"
                    upiothers = "0"
                }
                else if (phonepebtn.isChecked) {
                    upiphonepe = "1"
                    upigpay = "0"
                    upiothers = "0"
                }
                else if (othersbtn.isChecked) {
                    upiothers = "1"
                    upigpay = "0"
                    upiphonepe = "0"
                }
                else {
                    Snackbar.make(mainrelay, "Please Select a UPI Method", Snackbar.LENGTH_SHORT)
                        .show()
                }
                Log.e("btnskastatus","gpay"+upigpay +" + "+"phonepe"+upiphonepe+" + "+"other"+upiothers)
            }
        })
        // Camera, write-storage and read-storage access is requested up front; the results are
        // only inspected in onRequestPermissionsResult.
        requestCameraRuntimePermissions()
        requestReadStorageRuntimePermission()

        // The progress helper's dialog is dismissed straight away so the screen starts without a
        // spinner; each API helper shows it again.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        progressDialog = ProgressDialog(this)
        // userid and mobile come from private preferences; mobile only feeds the payment
        // description.
        val sp = getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
        userid = sp.getString("user_id", null)
        mobile = sp.getString("mobile", null)

        // Focuses the amount field and asks for the soft keyboard so the user can type straight
        // away.
        edtamount.requestFocus()
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtamount, InputMethodManager.SHOW_IMPLICIT)

        // Validates the amount against the server limits, refreshes the bank details and last
        // request, then offers the UPI payment dialog.
        btnnext.setOnClickListener {
            hideKeyboard()

                // An empty field is rejected before any numeric parse.
                if (edtamount.text.length == 0) {
                    Snackbar.make(mainrelay, "Please enter your point", Snackbar.LENGTH_SHORT)
                        .show()
                }
                else if (edtamount.text.toString().toDouble() >= min_amt && edtamount.text.toString().toDouble() <= max_amt) {
                    // Both calls are asynchronous and the dialog is shown at once, so a quick tap
                    // on the UPI row uses whatever upi_payment_id an earlier response stored.
                    apiadminbankdetails()
                    apilastfundrequestdetail()
                    val dialog = Dialog(this)
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(R.layout.dailogpaymentbox, null, false)
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    view.background = resources.getDrawable(R.drawable.roundalert)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(view)
                    val rowpayment = dialog.findViewById<RelativeLayout>(R.id.rlenglish)
                    val rowpaymentupi = dialog.findViewById<RelativeLayout>(R.id.rlhindi)
                    // Only the UPI row of the payment dialog is offered; the other row is hidden.
                    rowpayment.visibility =View.GONE
                        rowpaymentupi.setOnClickListener {
                            // Builds a transaction id from a random number in 0..1800000 with
                            // "20000" appended, prefixed by "TID" and the current time in
                            // milliseconds. For example, a random value of 42 gives a suffix of
                            // "4220000".
                            val rand = Random().nextInt(1800001).toString() + "20000"
                            val txnId = "TID" + System.currentTimeMillis() + rand
                            // Stored in the field so the success callback can report the same id
                            // to the server; the local val below shadows the field inside this
                            // block.
                            transactionId = txnId
                            val payeeUpiPaymentId = upi_payment_id
                            val payeeName = "Demo Merchant"
                            // The typed integer amount is sent with two decimals, so "500" becomes
                            // "500.00".
                            val amount = edtamount.text.toString() + ".00"
                            val transactionId = txnId
                            val transactionRefId = transactionId
                            val description = "Demo Merchant-" + mobile
                            var easyUpiPaymentBuilder: EasyUpiPayment.Builder? = null


                            // Picks the target app from the radio flags: GOOGLE_PAY for the first,
                            // PHONE_PE for the second, and ALL otherwise, including when no radio
                            // has been checked.
                            val paymentApp = if (upigpay == "1") {
                                PaymentApp.GOOGLE_PAY
                            }  else if(upiphonepe == "1"){
                                PaymentApp.PHONE_PE
                            } else{
                                PaymentApp.ALL
                            }


                            // The builder is created only when the payee VPA is known; the local
                            // transactionId is always non-null at this point.
                            if (payeeUpiPaymentId != null) {
                                if (transactionId != null) {
                                    easyUpiPaymentBuilder = EasyUpiPayment.Builder(this)
                                        .with(paymentApp)
                                        .setPayeeVpa(payeeUpiPaymentId)
                                        .setPayeeName(payeeName)
                                        .setTransactionId(transactionId)
                                        .setTransactionRefId(transactionRefId)
                                        .setDescription(description)
                                        .setAmount(amount)
                                }
                            }
                            // build() and startPayment() can throw for invalid details; the catch
                            // closes the dialog and shows the exception message so the screen
                            // stays usable.
                            try {
                                if (easyUpiPaymentBuilder != null) {
                                    easyUpiPayment = easyUpiPaymentBuilder.build()
                                }
                                // The listener is attached before starting so
                                // onTransactionCompleted or onTransactionCancelled is called on
                                // this activity.
                                easyUpiPayment!!.setPaymentStatusListener(this)
                                easyUpiPayment!!.startPayment()
                                dialog.dismiss()
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                                dialog.dismiss()
                                Toast.makeText(this, "" + e.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    dialog.show()
                }
                else {
                    Snackbar.make(mainrelay,
                        "minimum point " + "" + min_amt + " and Maximum point " + "" + max_amt,
                        Snackbar.LENGTH_SHORT).show()
                }
        }

        // Shows the admin bank account fields from the last apiadminbankdetails response; they are
        // empty strings until that call has succeeded.
        tvrequestview.setOnClickListener{
            val dialog = Dialog(this)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.dialogbackdtails, null, false)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            view.background = resources.getDrawable(R.drawable.roundalert)
            dialog.setContentView(view)
            val tv = dialog.findViewById<TextView>(R.id.tv)
            val tvIfsc = dialog.findViewById<TextView>(R.id.tvifscode)
            val tvAccountNumber = dialog.findViewById<TextView>(R.id.tvaccountnumber)
            val tvAcHolderName = dialog.findViewById<TextView>(R.id.tvacholdername)
            val wordToSpan = SpannableStringBuilder("Your deposit request is pending and you need to deposit money in the given bank account. Do not forget to enter Request Number as Payment Reference while processing the deposit.\nAfter depositing money, upload a screenshot of transaction.")
            // Bolds a fixed character range of the message by index; editing the text requires
            // recomputing both offsets, or the wrong words are bolded or setSpan throws when the
            // range passes the end.
            wordToSpan.setSpan(StyleSpan(Typeface.BOLD), 89, 177, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.setText(wordToSpan)
            tvAcHolderName.text = ac_holder_name
            tvAccountNumber.text = account_number
            tvIfsc.text = ifsc_code
            dialog.show()
        }

        // Pull-to-refresh reloads the latest request and the history. The indicator is cleared at
        // once, and the list callback clears it again.
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black)
        mSwipeRefreshLayout.isRefreshing = false
        // Initial load; apilastfundrequestdetail also supplies the limits and UPI option flags
        // that the next button depends on.
        apilastfundrequestdetail()
        apigetdepositlist()
        mSwipeRefreshLayout.setOnRefreshListener {
            apilastfundrequestdetail()
            apigetdepositlist()
            mSwipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Maps the library's status onto the three result handlers; only SUCCESS triggers server
     * calls.
     */
    override fun onTransactionCompleted(transactionDetails: TransactionDetails) {
        // Transaction Completed
        Log.e("TransactionDetails", "     " + transactionDetails)
        when (transactionDetails.transactionStatus) {
            TransactionStatus.SUCCESS -> onTransactionSuccess()
            TransactionStatus.FAILURE -> onTransactionFailed()
            TransactionStatus.SUBMITTED -> onTransactionSubmitted()
        }
    }

    override fun onTransactionCancelled() {
        toast("Cancelled by user")
    }

    /**
     * Reports the payment with the stored transactionId, then reloads the history; the two
     * requests are enqueued independently of each other.
     */
    private fun onTransactionSuccess() {
        apiaddmoneyviaupi(transactionId!!)
        apigetdepositlist()
        toast("Success")
    }

    private fun onTransactionSubmitted() {
        toast("Pending | Submitted")
    }

    private fun onTransactionFailed() {
        toast("Failed")
    }

    /**
     * No action is taken for library errors.
     */
    override fun onError() {

    }
    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    /**
     * Loads the deposit history for userid. On status "true" it rebuilds addfundsmodel from
     * "result" and installs a fresh adapter; otherwise it shows the server "msg".
     */
    fun apigetdepositlist() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            jsonObject.addProperty("user_id", userid)
            AppUtils.getService().apigetdepositlist(jsonObject)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>,
                    ) {
                        Log.e("depositresponse", response.toString())
                        if (response.isSuccessful) {
                            // The Gson body is re-parsed as org.json via its string form; a
                            // successful response with an empty body makes the !! throw.
                            val `object` = JSONObject(response.body()!!.toString())
                            Log.e("addfundjsob", `object`.toString())
                            Log.e("adddresponse", response.toString())
                            pDialog.dismiss()
                            mSwipeRefreshLayout.isRefreshing = false
                            if (`object`.getString("status") == "true") {
                                val jsonarray = `object`.getJSONArray("result")
                                // Clearing before the loop keeps a refresh from duplicating rows;
                                // an empty "result" array leaves an empty list.
                                addfundsmodel.clear()
                                // Every listed key is read with getString, so a row missing any of
                                // them throws JSONException and stops the rebuild.
                                for (k in 0..jsonarray.length() - 1) {
                                    val m_Jsonobject = jsonarray.getJSONObject(k)
                                    Log.e("objectadd", m_Jsonobject.toString())
                                    val historyid = m_Jsonobject.getString("id")
                                    val user_id = m_Jsonobject.getString("user_id")
                                    val amount = m_Jsonobject.getString("amount")
                                    val txrequestnumber =
                                        m_Jsonobject.getString("tx_request_number")
                                    val txnid = m_Jsonobject.getString("txn_id")
                                    val txnref = m_Jsonobject.getString("txn_ref")
                                    val insertdate = m_Jsonobject.getString("insert_date")
                                    val fundstatus = m_Jsonobject.getString("fund_status")
                                    val deposittype = m_Jsonobject.getString("deposit_type")
                                    val rejectremark = m_Jsonobject.getString("reject_remark")

                                    addfundsmodel.add(
                                        AddfundsModel(historyid,
                                            user_id,
                                            amount,
                                            txrequestnumber,
                                            txnid,
                                            txnref,
                                            insertdate,
                                            fundstatus,
                                            deposittype,
                                            rejectremark))
                                }
                                // A new adapter is created on each load; its item click listener
                                // does nothing.
                                val adapter = AddfundstransactionAdapter(this@AddFunds, addfundsmodel)
                                rvtransaction.setAdapter(adapter)
                                adapter.setItemClickListener(object :
                                    AddfundstransactionAdapter.ItemClickListener {
                                    override fun onItemClick(
                                        view: View?,
                                        amount: String,
                                        tx_request_number: String,
                                    ) {
                                    }

                                })
                            }
                            else {
                                Snackbar.make(mainrelay,
                                    `object`.getString("msg"),
                                    Snackbar.LENGTH_SHORT).show()
                            }
                        }
                        else {
                            // Non-2xx responses only show a toast, choosing the text by whether
                            // the code is 500.
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(this@AddFunds,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT).show()
                            }
                            else {
                                Toast.makeText(this@AddFunds,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }

                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@AddFunds, t.message, Toast.LENGTH_SHORT).show()
                        Log.e("cc", "      " + t.message)
                    }
                })
        }
        else {
            // When offline, no request is made; the spinner is dismissed and a snackbar is shown.
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connnection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Tells the server about a successful UPI payment. The amount is read from edtamount when the
     * success callback runs, not from the value captured when the payment started.
     */
    private fun apiaddmoneyviaupi(transactionRef: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("amount", edtamount.text.toString().trim())
            jsonObject.addProperty("txn_id", transactionId)
            jsonObject.addProperty("txn_ref", transactionRef)
            jsonObject.addProperty("request_amount", transactionRef)
            // The radio flags tell the server which UPI app was chosen, using the same "1"/"0"
            // values as the selection listener.
            jsonObject.addProperty("upigpay",upigpay)
            jsonObject.addProperty("upiphonepe",upiphonepe)
            jsonObject.addProperty("otherupi",upiothers)
            Log.e("objectreply", jsonObject.toString())
            AppUtils.getService().apiaddmoneyviaupi(jsonObject)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>,
                    ) {
                        if (response.isSuccessful) {
                            val `object` = JSONObject(response.body()!!.toString())
                            if (`object`.getString("status") == "true") {
                                pDialog.dismiss()
                            }
                            else {
                                pDialog.dismiss()
                                Snackbar.make(mainrelay,
                                    `object`.getString("msg"),
                                    Snackbar.LENGTH_SHORT).show()
                            }
                        }
                        else {
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(this@AddFunds,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT).show()
                            }
                            else {
                                Toast.makeText(this@AddFunds,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@AddFunds, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        }
        else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns a picker URI into a file path through the MediaStore DATA column and previews the
     * image in imgquestion. A documents-provider URI such as ".../document/image:37" is rewritten
     * to the images collection with the selection "_id=?" and the argument "37".
     */
    private fun getPathFromURI(uri: Uri): String {
        var uri = uri
        var cursor: Cursor? = null
        var selectionArg: Array<String>? = null
        var where: String? = null
        if (uri.path!!.contains("/document/image:")) { //files selected from "Documents"
            val wholeID = DocumentsContract.getDocumentId(uri)
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Split at colon, use second item in the array
            val id = wholeID.split(":")[1]
            selectionArg = arrayOf(id)
            where = "_id=?"
        }
        try {
            val column = arrayOf(MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN)
            // A null cursor makes the !! throw, which lands in the catch below and leaves
            // imageFilePath unchanged.
            cursor = contentResolver.query(uri, column, where, selectionArg, null)!!
            if (cursor.moveToFirst()) {
                val columnindex = cursor.getColumnIndex(column[0])
                // The file path is stored in the field, and the same path feeds the Glide preview
                // through a file URI.
                imageFilePath = cursor.getString(columnindex)
                image_uri = Uri.fromFile(File(imageFilePath))
                Glide.with(this).load(image_uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgquestion)
            }
            cursor.close()
        }
        catch (e: Exception) {
            cursor?.close()
            Log.e("error", e.message, e)
        }
        return imageFilePath
    }

    var photoUri: Uri? = null
    var image_uri: Uri? = null
    /**
     * Asks for read-storage access only when it is not already granted, using
     * MY_PERMISSIONS_REQUEST_STORAGE_CODE.
     */
    fun requestReadStorageRuntimePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_STORAGE_CODE)
        }
    }

    /**
     * Both permissions are requested together when either is missing; results arrive in the array
     * order given here.
     */
    fun requestCameraRuntimePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA),
                MY_PERMISSIONS_REQUEST_CAMERA_CODE)
        }
    }

    /**
     * Each request code is matched to the permission request that used it; code 1 belongs to the
     * write-storage request made in onStart.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE_CODE) {
            val readStorageGranted =
                if (grantResults.size == 1) grantResults[0] == PackageManager.PERMISSION_GRANTED else false
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA_CODE) {
            val cameraPermissionGranted =
                if (grantResults.size == 2) grantResults[0] == PackageManager.PERMISSION_GRANTED else false
            val storagePermissionGranted =
                if (grantResults.size == 2) grantResults[1] == PackageManager.PERMISSION_GRANTED else false
        } else if (requestCode == 1) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }


    /**
     * Only a successful gallery pick that carries a URI starts an upload; cancelled picks and
     * other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY && resultCode == RESULT_OK && data?.data != null) upload(data.data!!)
    }

    /**
     * Runs on every start, so write-storage access is requested again each time the screen becomes
     * visible while it is still missing.
     */
    override fun onStart() {
        super.onStart()

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
            )
        }

    }



    /**
     * Sends a payment-slip image for fund_request_id as multipart data. Uri.EMPTY is replaced by a
     * small placeholder file in cacheDir; any other URI is resolved through FileUtils, falling
     * back to the MediaStore path.
     */
    fun upload(fileUri: Uri) {
        val file: File
        var flag = true
        if (fileUri == Uri.EMPTY) {
            val direct = File(cacheDir.toString() + "/" + File.separator + "blank.jpg")
            try {
                direct.createNewFile()
                val bytes = byteArrayOf(120, 120, 120, 120)
                if (direct.exists()) {
                    val fos = FileOutputStream(direct)
                    fos.write(bytes)
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            flag = false
            file = direct
        } else {
            val path = getPathFromURI(fileUri)
            // FileUtils is tried first; its null result falls back to the path from
            // getPathFromURI, which also updates the preview.
            file = FileUtils.getFile(this, fileUri) ?: File(path)
        }
        flag.equals(false)

        //sending file to server
        val fileBody = ProgressRequestBody(file, this)
        // The server reads the image from the "payment_slip" form field, under the file's own
        // name.
        val filePart = MultipartBody.Part.createFormData("payment_slip", file.name, fileBody)

        val appKey = createPart(AppUtils.getApiKey())
        // fund_request_id starts as an empty string, so before the detail call fills it this part
        // carries an empty id.
        val f_id = createPart(fund_request_id!!)


        AppUtils.getService().editfundpayment(appKey, f_id, filePart).enqueue((object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // A null body is replaced by an empty object, so optString returns "" and the
                // generic failure snackbar is shown instead of a crash.
                val jsonres = JSONObject(Gson().toJson(response.body() ?: JsonObject()))

                Log.e("response", "onResponse: " + jsonres)

                if (jsonres.optString("status").equals("true")) {
                    Snackbar.make(mainrelay, jsonres.getString("msg"), Snackbar.LENGTH_SHORT)
                        .show()
                } else {
                    Snackbar.make(mainrelay,
                        "Something went wrong, please try again later!",
                        Snackbar.LENGTH_SHORT).show()
                }

            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Snackbar.make(mainrelay, t.message.toString(), Snackbar.LENGTH_SHORT).show()
            }
        }))

    }

    /**
     * Wraps a plain string as a text/plain multipart part.
     */
    private fun createPart(descp: String): RequestBody {
        return descp.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    /**
     * Percentages from ProgressRequestBody go straight into the horizontal progressDialog.
     */
    override fun onProgressUpdate(percentage: Int) {
        progressDialog.progress = percentage
    }

    /**
     * The style and message are set before show() so the dialog appears as a horizontal bar
     * starting at 0.
     */
    override fun uploadStart() {
        progressDialog.setMessage("Uploading....")
        progressDialog.progress = 0
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.show()
    }

    /**
     * Forces the bar to 100 before closing, so a rounded last update does not matter.
     */
    override fun onFinish() {
        progressDialog.progress = 100
        progressDialog.dismiss()
    }

    /**
     * A fade animation replaces the default transition when leaving.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    /**
     * Fetches the admin bank account and UPI VPA. Each array element overwrites the four fields,
     * so the last element wins; an empty array leaves the earlier values in place.
     */
    fun apiadminbankdetails() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            AppUtils.getService().apiadminbankdetails(jsonObject)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>,
                    ) {
                        if (response.isSuccessful) {
                            val `object` = JSONObject(response.body()!!.toString())
                            if (`object`.getString("status") == "true") {
                                pDialog.dismiss()
                                val jsonarray = `object`.getJSONArray("bank_details")
                                for (k in 0..jsonarray.length() - 1) {
                                    val m_Jsonobject = jsonarray.getJSONObject(k)

                                    ac_holder_name = m_Jsonobject.getString("ac_holder_name")
                                    account_number = m_Jsonobject.getString("account_number")
                                    ifsc_code = m_Jsonobject.getString("ifsc_code")
                                    upi_payment_id = m_Jsonobject.getString("upi_payment_id")
                                }

                            } else {
                                pDialog.dismiss()
                                Snackbar.make(mainrelay,
                                    `object`.getString("msg"),
                                    Snackbar.LENGTH_SHORT).show()
                            }
                        } else {
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(this@AddFunds,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@AddFunds,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@AddFunds, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the deposit limits, the three UPI option flags and the latest fund request. The limits
     * and flags are parsed before "status" is checked, so they update even when the server reports
     * no request.
     */
    fun apilastfundrequestdetail() {
        if (AppUtils.isNetworkAvailable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", AppUtils.getApiKey())
            jsonObject.addProperty("user_id", userid)
            AppUtils.getService().apilastfundrequestdetail(jsonObject)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>,
                    ) {
                        if (response.isSuccessful) {
                            Log.e("reponseamount",response.toString())
                            val `object` = JSONObject(response.body()!!.toString())
                            // The limits arrive as strings; a value that is not an integer makes
                            // toInt() throw inside the callback.
                            min_amt = `object`.getString("min_amt").toInt()
                            max_amt = `object`.getString("max_amt").toInt()
                            otherstatus = `object`.getString("other_upi_option")
                            gpaystatus = `object`.getString("google_upi_option")
                            phonepestatus = `object`.getString("phone_upi_option")
                            Log.e("stastus",otherstatus)
                            Log.e("statusofothers",gpaystatus + phonepestatus)
                            Log.e("mini, Maxi",(min_amt + max_amt).toString())

                            // When all three flags are "0", the next button and all radios are
                            // hidden and a notice is shown. The independent checks below then set
                            // each radio's visibility from its own flag, so the nested branch only
                            // decides the all-disabled case.
                            if(gpaystatus.equals("0")){
                                if(phonepestatus.equals("0")){
                                    if(otherstatus.equals("0")){
                                        btnnext.visibility = View.GONE
                                        gpaybtn.visibility = View.GONE
                                        phonepebtn.visibility  = View.GONE
                                        othersbtn.visibility  = View.GONE
                                        Toast.makeText(this@AddFunds,"Auto Deposit is temporary disabled. Contact to Admin.",Toast.LENGTH_SHORT).show()
                                    }else{
                                       othersbtn.visibility = View.VISIBLE
                                    }
                                }else{
                                    phonepebtn.visibility = View.VISIBLE
                                }
                            }else {
                                gpaybtn.visibility = View.VISIBLE
                            }

                             // For example, flags google "0", phone "1", other "0" leave only the
                             // second radio visible.
                             if(gpaystatus.equals("1")){
                                gpaybtn.visibility = View.VISIBLE
                            }else{
                                gpaybtn.visibility = View.GONE
                            }

                          if(phonepestatus.equals("1")){
                            phonepebtn.visibility = View.VISIBLE
                        }else{
                              phonepebtn.visibility = View.GONE
                          }

                          if(otherstatus.equals("1")){
                              othersbtn.visibility = View.VISIBLE
                          }else{
                              othersbtn.visibility = View.GONE
                          }
                            mSwipeRefreshLayout.isRefreshing = false
                            // A "true" status shows the request panel and upload button and fills
                            // them from the last element of "last_req_detail".
                            if (`object`.getString("status") == "true") {
                                pDialog.dismiss()
                                val jsonarray = `object`.getJSONArray("last_req_detail")
                               rldetails.visibility = View.VISIBLE
                                btnupload.visibility = View.VISIBLE
                                for (k in 0..jsonarray.length() - 1) {
                                    val m_Jsonobject = jsonarray.getJSONObject(k)
                                    fund_request_id = m_Jsonobject.getString("fund_request_id")
                                    request_amount = m_Jsonobject.getString("request_amount")
                                    request_number = m_Jsonobject.getString("request_number")
                                    request_status = m_Jsonobject.getString("request_status")
                                    insert_date = m_Jsonobject.getString("insert_date")
                                    tvrequestnumber.text = request_number
                                    tvrequestamount.text = request_amount + " Points"
                                    tvrequestday.text = insert_date
                                    // "0" is shown as Pending and reveals the amount section and
                                    // next button; "1" is shown as Rejected; any other value is
                                    // shown as Approved.
                                    if (request_status == "0") {
                                        tvrequeststatus.text = "Pending"
                                        rl.visibility = View.VISIBLE
                                        tvtitleamount.visibility = View.VISIBLE
                                        btnnext.visibility = View.VISIBLE
                                    } else if (request_status == "1") {
                                        tvrequeststatus.text = "Rejected"
                                    } else {
                                        tvrequeststatus.text = "Approved"
                                    }
                                }
                            } else {
                                pDialog.dismiss()
                            }
                        } else {
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(this@AddFunds,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@AddFunds,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@AddFunds, t.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the soft keyboard for the focused view; currentFocus must be non-null or the !!
     * throws, which holds while the next button being tapped has focus.
     */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
}
