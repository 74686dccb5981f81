/*
 * Shows a list of win-history records in a RecyclerView, one row per starlinewinhistoryModel in
 * result. onCreateViewHolder inflates the row layout, ViewHolder looks up its views once, and
 * onBindViewHolder fills them and sets a click handler on the rl layout. Clicks reach outside code
 * only through an ItemClickListener passed to setItemClickListener; with none set, a tap does
 * nothing.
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

import com.e.BulletMatka.Models.starlinewinhistoryModel
import com.e.BulletMatka.R

class starlinewinhistoryAdapter(
    val context: Context,
    val result: ArrayList<starlinewinhistoryModel>
) :
    RecyclerView.Adapter<starlinewinhistoryAdapter.ViewHolder>() {

    /**
     * Stays null until setItemClickListener is called, and is read when a click happens rather
     * than at bind time.
     */
    private var onItemClickListener: ItemClickListener? = null


    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): starlinewinhistoryAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.winningresquesthistorylist, parent, false)

        return ViewHolder(view)
    }

    //this method is binding the data on the list
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The amount is a String, so this joins text: an amount of "50" shows as "50 Points".
        holder.tvamount.setText(result[position].amount+" Points")

        holder.tvdate.setText(result[position].wining_date)
        // A game named A with pana 123 shows as "A (123)".
        holder.tvtitle.setText(result[position].game_name + " (" + result[position].pana + ")")
        // A request number of 77 shows as "Bid#-77".
        holder.tvwith.setText("Bid#-"+result[position].tx_request_number)

        // The handler keeps the position it was bound with, so the click reports that row's data.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null) {
                // The row's wining_date is what reaches the listener.
                onItemClickListener!!.onItemClick(holder.rl, result[position].wining_date)
            }
        }

    }

    //the class is hodling the list view
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainlayout: LinearLayout
        var tvdigit: TextView
        var tvtitle: TextView
        var tvdate: TextView
        var tvamount: TextView
        var rl: RelativeLayout
        var tvwith: TextView

        init {
            tvdigit = itemView.findViewById(R.id.tvdigit)
            tvtitle = itemView.findViewById(R.id.tvtitle)
            tvdate = itemView.findViewById(R.id.tvdate)
            tvamount = itemView.findViewById(R.id.tvamount)
            rl = itemView.findViewById(R.id.rl)
            tvwith = itemView.findViewById(R.id.tvwith)
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }



    interface ItemClickListener {
        fun onItemClick(view: View, wining_date: String)
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setItemClickListener(clickListener: ItemClickListener) {
        onItemClickListener = clickListener
    }
}
