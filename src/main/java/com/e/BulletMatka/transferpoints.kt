/*
 * Runs the screen where the signed-in user sends wallet points to another user picked by a
 * 10-digit mobile number. onCreate reads the user's id and mobile from preferences, wires the
 * views and asks the server for the wallet balance. Typing a full number starts a recipient lookup
 * that sets checkuser and user_name. The next button then checks the inputs in a fixed order and
 * opens a confirm dialog only after a successful lookup. Confirming posts the transfer, and a
 * success restarts the screen. Each call is a Retrofit enqueue whose callback updates the views
 * and the shared fields.
 */
package com.e.BulletMatka

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.e.naseebgames.Utilty.Progressbar
import com.e.trustmatka.networkcall.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class transferpoints : AppCompatActivity() {

    /**
     * Busy indicator that the lookup and transfer calls share; onCreate creates it and dismisses
     * it at once, so it exists but starts hidden.
     */
    lateinit var pDialog: ProgressDialog
    lateinit var edtphone1: EditText
    lateinit var edtpoints: EditText
    lateinit var trueicon: ImageView
    lateinit var btnnext: AppCompatButton
    lateinit var imgback: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var tvname: TextView
    /**
     * This field and the three below are filled from the balance response and stay empty strings
     * until that call reports status true.
     */
    var wallet_amt: String? = ""
    var min_withdrawal: String? = ""
    var withdraw_open_time: String? = ""
    var withdraw_close_time: String? = ""
    /**
     * Sender id from preferences, sent as user_id in the balance and transfer requests; it is null
     * when the key is missing.
     */
    var userid: String? = ""
    /**
     * The signed-in user's own number, compared with the typed number to block sending points to
     * oneself; a null value never matches.
     */
    var mobile: String? = ""
    /**
     * Recipient name from the last successful lookup, shown in the confirm dialog.
     */
    var user_name: String? = ""
    /**
     * Lookup state for the typed number: 0 before any lookup of it, 1 when the server found the
     * user, 2 when it did not. Editing the number resets it to 0, and only the value 1 lets the
     * next button open the confirm dialog.
     */
    var checkuser = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transferpoints)

        imgback = findViewById(R.id.imgback)
        trueicon = findViewById(R.id.trueicon)
        edtphone1 = findViewById(R.id.edtphone1)
        edtpoints = findViewById(R.id.edtpoints)
        btnnext = findViewById(R.id.btnnext)
        imgback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        mainrelay = findViewById(R.id.mainrelay)
        // The "MyPrf" preferences hold the signed-in user's id and mobile; a missing key gives
        // null.
        val prefs = getSharedPreferences("MyPrf", MODE_PRIVATE)
        userid = prefs.getString("user_id", null)
        mobile = prefs.getString("mobile", null)

        // Created here and dismissed on the next line, so the API methods can call show() and
        // dismiss() later.
        pDialog = Progressbar.progressDialog(this@transferpoints)
        pDialog.dismiss()
        edtphone1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An edited number is no longer the one looked up.
                checkuser = 0
                trueicon.visibility = View.INVISIBLE
                // Look up the recipient as soon as a full 10-digit number is entered
                if (s.length == 10) {
                    // Reads the field text, trimmed, rather than s, so the lookup sends the same
                    // string that the next button later compares and submits.
                    apicheckuserfortransferamt(edtphone1.text.toString().trim());
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // Focuses the number field and asks for the soft keyboard, so the user can type the
        // recipient at once.
        edtphone1.requestFocus();
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtphone1, InputMethodManager.SHOW_IMPLICIT)
        // Checks run top to bottom and only the first failure shows a snackbar. For example,
        // "98765" gives "Enter a valid phone number". "9876543210" with 50 points gives the
        // minimum message, and with 100 points it passes, because the test is < 100.
        btnnext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard();
                if (edtphone1.text.length == 0) {
                    Snackbar.make(
                        mainrelay,
                        "Enter Phone number",
                        Snackbar.LENGTH_SHORT
                    ).show();

                } else if (edtphone1.text.length < 10) {
                    Snackbar.make(
                        mainrelay,
                        "Enter a valid phone number",
                        Snackbar.LENGTH_SHORT
                    ).show();
                } else if (edtphone1.text.toString().trim().equals(mobile)) {
                    Snackbar.make(
                        mainrelay,
                        "You can't send point to your own account",
                        Snackbar.LENGTH_SHORT
                    ).show();
                } else if (edtpoints.text.length == 0) {
                    Snackbar.make(
                        mainrelay,
                        "Enter points",
                        Snackbar.LENGTH_SHORT
                    ).show();
                } else if (edtpoints.text.toString().toDouble() < 100) {
                    Snackbar.make(
                        mainrelay,
                        "Minimum Points must be greater then 100",
                        Snackbar.LENGTH_SHORT
                    ).show();
                } else if (checkuser == 1) {
                    confirmdailog(
                        mobile = edtphone1.text.toString().trim(),
                        amount = edtpoints.text.toString().trim()
                    )
                } else {
                    Snackbar.make(
                        mainrelay,
                        "User Not Register",
                        Snackbar.LENGTH_SHORT
                    ).show();
                }
            }

        })


        // The balance is fetched once each time the screen is created, including the fresh
        // instance started after a transfer.
        apiuserwalletbalance();

    }


    /**
     * Posts app_key and user_id. When the response status is "true" it stores the four balance
     * fields, and otherwise it shows the server's msg. HTTP errors toast 500 and other codes with
     * different texts. This call shows no busy indicator.
     */
    fun apiuserwalletbalance() {
        if (AppUtils.isNetworkAvailable(this@transferpoints)) {
            val request = JsonObject()
            request.addProperty("app_key", AppUtils.getApiKey())
            request.addProperty("user_id", userid)
            val call = AppUtils.getService().apiuserwalletbalance(request)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        // The Gson body is turned into a string and parsed again with org.json.
                        // Android's getString coerces values, so a JSON boolean true and the
                        // string "true" both match the status test.
                        val responseObject = JSONObject(response.body()!!.toString())
                        if (responseObject.getString("status").equals("true")) {
                            wallet_amt = responseObject.getString("wallet_amt")
                            min_withdrawal = responseObject.getString("min_withdrawal")
                            withdraw_open_time = responseObject.getString("withdraw_open_time")
                            withdraw_close_time = responseObject.getString("withdraw_close_time")
                        } else {
                            Snackbar.make(
                                mainrelay,
                                responseObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else if (response.code() == 500) {
                        Toast.makeText(
                            this@transferpoints,
                            "Internal server error",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@transferpoints,
                            "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Runs when the call itself fails, such as on a network error or a body that
                // cannot be converted; it toasts the throwable's message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Toast.makeText(this@transferpoints, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Snackbar.make(
                mainrelay,
                "No Internet Connection",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds a custom dialog from the dialogconfirm layout that shows the looked-up name, the
     * number and the amount. Inside this method the parameter mobile is the recipient and hides
     * the field of the same name.
     */
    fun confirmdailog(mobile: String, amount: String) {
        val dialog = Dialog(this@transferpoints)
        val inflate = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.dialogconfirm,
            null,
            false
        )
        // A transparent window background lets the rounded roundalert drawable set the dialog's
        // visible shape.
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        inflate.background = resources.getDrawable(R.drawable.roundalert)
        dialog.setContentView(inflate)
        val btncancel = dialog.findViewById<Button>(R.id.btncancel)
        val btnconfirm = dialog.findViewById<AppCompatButton>(R.id.btnconfirm)
        val tvmobile = dialog.findViewById<TextView>(R.id.tvmobile)
        val tvAmount = dialog.findViewById<TextView>(R.id.tvamount)
        // Looked up in the dialog's own view, separate from the activity field that has the same
        // name.
        val tvname = dialog.findViewById<TextView>(R.id.tvname)
        tvname.text = "You are sending Points to " + user_name
        tvmobile.text = mobile
        tvAmount.text = amount + " Points"
        btncancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })
        // The transfer is sent with the fixed note "something"; once it succeeds a new instance of
        // this screen replaces this one.
        btnconfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                apiusertransferwalletbalance(mobile, amount, "something")
            }
        })
        dialog.show()
    }

    /**
     * Closes the soft keyboard using the window token of the view that has focus.
     */
    private fun hideKeyboard() {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Shows the busy indicator and posts app_key and mobile_no. Status "true" stores user_name,
     * sets checkuser to 1 and shows the tick icon, and any other status sets 2 and hides it. On
     * HTTP errors or failures checkuser keeps the 0 that the text watcher set, so the next button
     * still refuses.
     */
    fun apicheckuserfortransferamt(mobile: String) {
        if (AppUtils.isNetworkAvailable(this@transferpoints)) {
            pDialog.show()
            val request = JsonObject()
            request.addProperty("app_key", AppUtils.getApiKey())
            request.addProperty("mobile_no", mobile)
            val call = AppUtils.getService().apicheckuserfortransferamt(request)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        val responseObject = JSONObject(response.body()!!.toString())
                        // Dismissed before branching, so both outcomes of a successful HTTP
                        // response hide the indicator.
                        pDialog.dismiss()
                        if (responseObject.getString("status").equals("true")) {
                            user_name = responseObject.getString("user_name")
                            checkuser = 1;
                            trueicon.visibility = View.VISIBLE
                        } else {
                            checkuser = 2;
                            trueicon.visibility = View.INVISIBLE
                        }
                    } else if (response.code() == 500) {
                        pDialog.dismiss()
                        Toast.makeText(
                            this@transferpoints,
                            "Internal server error",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        pDialog.dismiss()
                        Toast.makeText(
                            this@transferpoints,
                            "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@transferpoints, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // The indicator was not shown on this path; the dismiss only keeps it hidden before
            // the offline message.
            pDialog.dismiss()
            Snackbar.make(
                mainrelay,
                "No Internet Connection",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shows the busy indicator and posts the sender's user_id, the recipient's mobile_no, the
     * amount string as typed and the note. When the status is not "true" the server's msg is shown
     * and the form stays filled, so the user can retry.
     */
    fun apiusertransferwalletbalance(mobile: String, amount: String, note: String) {
        if (AppUtils.isNetworkAvailable(this@transferpoints)) {
            pDialog.show()
            val request = JsonObject()
            request.addProperty("app_key", AppUtils.getApiKey())
            request.addProperty("mobile_no", mobile)
            request.addProperty("user_id", userid)
            request.addProperty("amount", amount)
            request.addProperty("transfer_note", note)
            val call = AppUtils.getService().apiusertransferwalletbalance(request)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        Log.e("ress", response.toString())
                        val responseObject = JSONObject(response.body()!!.toString())
                        Log.e("object", responseObject.toString())
                        pDialog.dismiss()
                        if (responseObject.getString("status").equals("true")) {
                            Log.e("bla", responseObject.toString())
                            Toast.makeText(
                                this@transferpoints,
                                "Amount Transferred Succesfully",
                                Toast.LENGTH_SHORT
                            ).show()
                            // A new instance of this screen replaces the current one, which clears
                            // the inputs and, through onCreate, fetches the balance again.
                            // overridePendingTransition after finish sets the fade animations for
                            // the switch.
                            val intent = Intent(this@transferpoints, transferpoints::class.java)
                            startActivity(intent)
                            finish()
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        } else {
                            Snackbar.make(
                                mainrelay,
                                responseObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else if (response.code() == 500) {
                        pDialog.dismiss()
                        Toast.makeText(
                            this@transferpoints,
                            "Internal server error",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        pDialog.dismiss()
                        Toast.makeText(
                            this@transferpoints,
                            "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Network or conversion failure: it hides the indicator and toasts the throwable's
                // message, and the form keeps its values.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@transferpoints, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(
                mainrelay,
                "No Internet Connection",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
