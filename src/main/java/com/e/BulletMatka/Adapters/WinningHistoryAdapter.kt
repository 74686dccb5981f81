/*
 * Lists winning records in a RecyclerView, one winningresquesthistorylist row per
 * WinningHistoryModel. Binding formats the amount, date, bid number, game name with pana, and
 * digits into the row's text views. Row taps go to an optional listener set through
 * setItemClickListener. That listener receives only the row view and the item's wining_date.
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
import com.e.BulletMatka.Models.WinningHistoryModel
import com.e.BulletMatka.R

class WinningHistoryAdapter(val context: Context, val result: ArrayList<WinningHistoryModel>) :
    RecyclerView.Adapter<WinningHistoryAdapter.ViewHolder>() {

    /**
     * Stays null until setItemClickListener is called; taps are ignored while it is null.
     */
    private var onItemClickListener: ItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvdigit: TextView = itemView.findViewById(R.id.tvdigit)
        var tvtitle: TextView = itemView.findViewById(R.id.tvtitle)
        var tvdate: TextView = itemView.findViewById(R.id.tvdate)
        var tvamount: TextView = itemView.findViewById(R.id.tvamount)
        var rl: RelativeLayout = itemView.findViewById(R.id.rl)
        var tvwith: TextView = itemView.findViewById(R.id.tvwith)

        lateinit var mainlayout: LinearLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.winningresquesthistorylist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Amount "500" shows as "500 Points".
        holder.tvamount.text = "${result[position].amount} Points"
        holder.tvdate.text = result[position].wining_date
        // Written without spaces, so request number 42 shows as "Bid#-42", unlike the wallet
        // list's "# - 42".
        holder.tvwith.text="Bid#-${result[position].tx_request_number}"
        // Pana "123" is shown in brackets after the game name, as in "name (123)".
        holder.tvtitle.text = "${result[position].game_name} (${result[position].pana})"
        holder.tvdigit.text = "Digit: ${result[position].digits} -"
        // Passes wining_date as the second argument.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null) onItemClickListener!!.onItemClick(
                holder.rl,
                result[position].wining_date
            )
        }

    }

    interface ItemClickListener {
        /**
         * Only the date identifies the tapped item here, so two rows with the same wining_date
         * report the same value.
         */
        fun onItemClick(view: View,  wining_date: String)
    }


    override fun getItemCount(): Int {
        return result.size
    }

    fun setItemClickListener(clickListener: WinningHistoryAdapter.ItemClickListener) {
        onItemClickListener = clickListener
    }

}
