/*
 * Binds a list of withdrawal requests into rows of the withdrawtransactionlist layout, one row per
 * entry of result, showing request number, date, remark and a "+ "-prefixed amount.
 * onBindViewHolder maps the request_status code to a coloured label and the payment_method code to
 * a method name and the matching account number. Only rows whose status is neither "0" nor "1" get
 * a status click that opens webviewwithdrawfunds with the row's payment_receipt. A click on a
 * row's rl area is passed to the ItemClickListener given through setItemClickListener, if one was
 * set.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Models.WithdrawTransactionModel
import com.e.BulletMatka.R
import com.e.BulletMatka.webviewwithdrawfunds

class WithdrawTransactionAdapter(
    val context: Context,
    val result: ArrayList<WithdrawTransactionModel>
) : RecyclerView.Adapter<WithdrawTransactionAdapter.ViewHolder>() {
    /**
     * Stays null until setItemClickListener is called; row clicks do nothing while it is null.
     */
    private var onItemClickListener: ItemClickListener? = null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainlayout: LinearLayout
        /**
         * Each view is looked up once when the holder is created and reused on every later bind of
         * that holder.
         */
        var tvstatus = itemView.findViewById(R.id.tvstatus) as TextView
        var tvpayment = itemView.findViewById(R.id.tvpayment) as TextView
        var tvnumber = itemView.findViewById(R.id.tvnumber) as TextView
        var tvdate = itemView.findViewById(R.id.tvdate) as TextView
        var tvtitle = itemView.findViewById(R.id.tvtitle) as TextView
        var tvamount = itemView.findViewById(R.id.tvamount) as TextView
        var rl = itemView.findViewById(R.id.rl) as RelativeLayout
        var tvwith = itemView.findViewById(R.id.tvwith) as TextView
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.withdrawtransactionlist,parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.text = result[position].request_number
        holder.tvdate.text = result[position].insert_date
        holder.tvwith.text = result[position].remark
        holder.tvamount.text = "+ " + result[position].request_amount
        // Status codes: "0" is pending, "1" is rejected, and any other value, an empty string
        // included, falls to the approved branch.
        if(result[position].request_status.equals("0")) {
            holder.tvstatus.setTextColor(context.resources.getColor(R.color.lightblue))
            holder.tvstatus.text = "Pending"
            // a recycled holder may still carry the receipt listener of an approved row
            holder.tvstatus.setOnClickListener(null)
        } else if(result[position].request_status.equals("1")) {
            holder.tvstatus.setTextColor(context.resources.getColor(R.color.red))
            holder.tvstatus.text = "Rejected"
            holder.tvstatus.setOnClickListener(null)
        }else{
            holder.tvstatus.setTextColor(context.resources.getColor(R.color.green))
            holder.tvstatus.text = "Approved "
            // Only approved rows get a receipt listener. The receipt URL travels as the "charturl"
            // extra, so the receiving screen must read it under that key.
            holder.tvstatus.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(context, webviewwithdrawfunds::class.java)
                    intent.putExtra("charturl", result[position].payment_receipt)
                    Log.e("url",result[position].payment_receipt)
                    // The intent carries no new-task flag, so context is expected to be an
                    // Activity for this start to succeed.
                    context.startActivity(intent)
                }
            })
        }
        // Codes "1", "2" and "3" pick bank, PayTM and Google Pay, and every other code falls to
        // PhonePe. Because each branch sets both tvpayment and tvnumber, a recycled row never
        // keeps the previous row's method text.
        if(result[position].payment_method.equals("1")) {
            holder.tvpayment.text = "Bank Transfer"
            holder.tvnumber.text =  result[position].ac_number
        } else if(result[position].payment_method.equals("2")) {
            holder.tvpayment.text = "PayTM"
            holder.tvnumber.text =  result[position].paytm_number
        } else if(result[position].payment_method.equals("3")) {
            holder.tvpayment.text = "Google Pay"
            holder.tvnumber.text =  result[position].google_pay_number
        }else{
            holder.tvpayment.text = "PhonePe"
            holder.tvnumber.text =  result[position].phone_pay_number
        }
        // Set again on every bind, replacing this holder's earlier listener. The callback receives
        // this row's request_amount and request_number.
        holder.rl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(holder.rl, result[position].request_amount, result[position].request_number)
                }
            }
        })

    }

    override fun getItemCount(): Int {
        // One row per list element, so an empty list shows no rows.
        return result.size
    }
    /**
     * onItemClick receives the row's request_amount and its request_number.
     */
    interface ItemClickListener {
        fun onItemClick(v: View, request_amount: String, request_number: String)
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Because the row
     * listener reads the field when clicked, the change applies to the next click without a
     * rebind.
     */
    fun setItemClickListener(clickListener: ItemClickListener) {
        this.onItemClickListener = clickListener
    }
}
