/*
 * Shows wallet transactions in a RecyclerView, one wallethistory row per WalletModel.
 * onBindViewHolder fills the note, date and request number, then colours and signs the amount by
 * transaction_type. Taps on the row layout go to a listener registered through
 * setItemClickListener. That listener is optional state shared by all rows, so taps before
 * registration do nothing.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.e.BulletMatka.Models.WalletModel
import com.e.BulletMatka.R

class WalletAdapter(val context: Context, val result: ArrayList<WalletModel>) :
    RecyclerView.Adapter<WalletAdapter.ViewHolder>() {

    /**
     * Stays null until setItemClickListener is called; row taps are ignored while it is null.
     */
    private var onItemClickListener: ItemClickListener? = null

    /**
     * Looks up the row's views once per inflated row, so rebinding on scroll only sets text,
     * colours and images.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.imgg)
        var tvdate: TextView = itemView.findViewById(R.id.tvdate)
        var tvtitle: TextView = itemView.findViewById(R.id.tvtitle)
        var tvamount: TextView = itemView.findViewById(R.id.tvamount)
        var rl: RelativeLayout = itemView.findViewById(R.id.rl)
        /**
         * This field is bound to the tvtxnumber view, not to a view named after it.
         */
        var tvwith: TextView = itemView.findViewById(R.id.tvtxnumber)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.wallethistory, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.text = result[position].transaction_note
        holder.tvdate.text = result[position].insert_date

        // Request number 42 shows as "# - 42".
        holder.tvwith.text = "# - ${result[position].tx_request_number}"

        // Types "1" and "3" get green, "2" red, anything else blue. For example, type "3" shows a
        // green amount, but the block below gives it no sign and the plain icon.
        if (result[position].transaction_type.equals("1")) {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.green))
        } else if (result[position].transaction_type.equals("2")) {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.red))
        } else if (result[position].transaction_type.equals("3")) {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.green))
        } else {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.blue))
        }



        // Sign and arrow icon: type "1" plus and green down arrow, type "2" minus and red up arrow,
        // any other type the bare amount and the plain icon.
        if (result[position].transaction_type.equals("1")) {
            holder.img.setImageResource(R.drawable.downarrowgreen)
            holder.tvamount.text = "+ ${result[position].amount}"
        } else if (result[position].transaction_type.equals("2")) {
            holder.tvamount.text = "- ${result[position].amount}"
            holder.img.setImageResource(R.drawable.redarrowup)
        } else {
            holder.tvamount.text = result[position].amount
            holder.img.setImageResource(R.drawable.icon_round)
        }

        // The closure reads result at the position from this bind and passes that item's
        // transaction_id and amount_status.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null) onItemClickListener!!.onItemClick(
                holder.rl,
                result[position].transaction_id,
                result[position].amount_status
            )
        }


    }

    /**
     * Implemented by the caller to receive the tapped row view with its transaction id and amount
     * status.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, transaction_id: String, amount_status: String)
    }


    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * A later call replaces the earlier listener for every row.
     */
    fun setItemClickListener(clickListener: WalletAdapter.ItemClickListener) {
        onItemClickListener = clickListener
    }

}
