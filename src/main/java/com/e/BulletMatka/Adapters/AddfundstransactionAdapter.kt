/*
 * Shows a list of AddfundsModel records as rows of the addfundtransactionlist layout, one row per
 * entry. Each bind fills the reference, date, remark and a green amount, then picks the status
 * label and its color from fund_status. A single listener, set through setItemClickListener,
 * receives taps on a row's RelativeLayout, and taps are ignored while none is set. getItemCount
 * reads the passed list's size, so changes to that list show only once the adapter is notified.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Models.AddfundsModel
import com.e.BulletMatka.R

class AddfundstransactionAdapter(
    val context: Context,
    val result: ArrayList<AddfundsModel>,
) :
    RecyclerView.Adapter<AddfundstransactionAdapter.ViewHolder>() {
    /**
     * Stays null until setItemClickListener runs; the tap handler checks it on every tap, so the
     * listener can be set after rows are already bound.
     */
    private var onItemClickListener: ItemClickListener? = null

    /**
     * Callers receive the row's amount and its tx_request_number.
     */
    interface ItemClickListener {
        fun onItemClick(view: View?, amount: String, tx_request_number: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.addfundtransactionlist, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvtitle.text = result[position].txn_ref
        holder.tvdate.text = result[position].insert_date
        holder.tvwith.text = result[position].reject_remark
        // The sign is added as text, so an amount of "500" displays as "+ 500".
        holder.tvamount.text = "+ "+result[position].amount
        holder.tvamount.setTextColor(context.resources.getColor(R.color.green))

        // fund_status "0" means Pending, "2" means Rejected (which alone reveals the remark), and
        // "1" means approved. Among approved rows, deposit_type "1" is labelled Auto - Approved.
        holder.tvremark.visibility = View.GONE
        if (result[position].fund_status.equals("0"))
        {
            holder.tvstatus.setTextColor(context.resources.getColor(R.color.blue))
            holder.tvstatus.text = "Pending"

        }
        else if (result[position].fund_status.equals("2")){
            holder.tvstatus.setTextColor(context.resources.getColor(R.color.red))
            holder.tvstatus.text = "Rejected"
            // The remark was set to GONE before these branches, so a holder reused from a rejected
            // row hides it again unless this row is also rejected.
            holder.tvremark.visibility =View.VISIBLE
            holder.tvremark.text=result[position].reject_remark
        }
        else if (result[position].fund_status.equals("1")){
            // deposit_type is read only for approved rows; both approved labels use the same
            // green.
            if (result[position].deposit_type.equals("1")){
                holder.tvstatus.setTextColor(context.resources.getColor(R.color.green))
                holder.tvstatus.text = "Auto - Approved"
            }else{
                holder.tvstatus.setTextColor(context.resources.getColor(R.color.green))
                holder.tvstatus.text = "Approved"
            }

        }

        // The lambda captures the position from bind time and reads the amount and
        // tx_request_number at that index when tapped.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(
                    holder.rl, result[position].amount, result[position].tx_request_number
                )
            }
        }

    }

    override fun getItemCount(): Int {
        return result.size
    }

    fun setItemClickListener(clickListener: ItemClickListener) {
        onItemClickListener = clickListener
    }


    /**
     * Looks up every child view once per inflated row, so binds only assign text, color and
     * visibility.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvremark: TextView =itemView.findViewById(R.id.tvremark)
        var tvstatus: TextView =itemView.findViewById(R.id.tvstatus)
        var tvpayment: TextView =itemView.findViewById(R.id.tvpayment)
        var tvnumber: TextView =itemView.findViewById(R.id.tvnumber)
        var tvdate: TextView =itemView.findViewById(R.id.tvdate)
        var tvtitle: TextView = itemView.findViewById(R.id.tvtitle)
        var tvamount: TextView = itemView.findViewById(R.id.tvamount)
        var rl: RelativeLayout =itemView.findViewById(R.id.rl)
        var tvwith: TextView =itemView.findViewById(R.id.tvwith)
        lateinit  var mainlayout: LinearLayout
    }

}
