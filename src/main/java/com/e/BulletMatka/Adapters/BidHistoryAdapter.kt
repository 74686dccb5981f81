/*
 * Shows bid history records in a RecyclerView, one record per row inflated from the
 * bidresquesthistorylist layout. onBindViewHolder reads the record at the given position and fills
 * its labels. Text prefixes and visibility depend on the pana value, on whether closedigits is
 * empty and on whether session is empty, and later steps can override visibility set by earlier
 * ones. A caller registers a listener with setItemClickListener, and tapping a row's rl passes
 * that record's bid_date to it. Until a listener is set, taps do nothing.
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

import com.e.BulletMatka.Models.BidHistoryModel
import com.e.BulletMatka.R

/**
 * The adapter keeps a reference to result and reads it by index, and getItemCount reports its
 * current size, so edits to the list appear only after the adapter is notified.
 */
class BidHistoryAdapter(val context: Context,val result: ArrayList<BidHistoryModel>): RecyclerView.Adapter<BidHistoryAdapter.ViewHolder>() {
     private var onItemClickListener: ItemClickListener? = null

     /**
      * Each view is looked up once per inflated row, so rebinding a recycled row reuses these
      * references instead of searching the view tree again.
      */
     class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
          var rl: RelativeLayout = itemView.findViewById(R.id.rl)
          var tvnumber: TextView = itemView.findViewById(R.id.tvnumber)
          var tvamount: TextView = itemView.findViewById(R.id.tvamount)
          var tvdigit: TextView = itemView.findViewById(R.id.tvdigit)
          var tvclosedigit: TextView = itemView.findViewById(R.id.tvclosedigit)
          lateinit var mainlayout: LinearLayout
          var tvdate: TextView = itemView.findViewById(R.id.tvdate)
          var tvtxid: TextView = itemView.findViewById(R.id.tvtxid)
          var tvtxid1: TextView = itemView.findViewById(R.id.tvtxid1)
          var tvdate1: TextView = itemView.findViewById(R.id.tvdate1)
          var rl1: RelativeLayout = itemView.findViewById(R.id.rl1)
          var tvsession: TextView = itemView.findViewById(R.id.tvsession)
     }

     
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
          val itemView =
               LayoutInflater.from(parent.context).inflate(R.layout.bidresquesthistorylist, parent, false)
          return ViewHolder(itemView)
     }

     override fun onBindViewHolder(holder: ViewHolder, position: Int) {
          // For example, game_name "X" with pana "Single Digit" gives "X (Single Digit)". On the
          // next line, points "10" gives "10PTS." with no space.
          holder.tvnumber.text = result[position].game_name + " (" + result[position].pana+")"
          holder.tvamount.text = result[position].points +"PTS."

          // Only "Full Sangam" gets the "Open Paana: " prefix. Every other pana value, including
          // Half Sangam and unlisted ones, shows "Digit: " followed by digits.
          if (result[position].pana == "Single Digit"||result[position].pana == "Jodi Digit") {
               holder.tvdigit.text = "Digit: " + result[position].digits
          }
          else if (result[position].pana == "Half Sangam")
          {
               holder.tvdigit.text = "Digit: " + result[position].digits
          }else if (result[position].pana == "Full Sangam")
          {
               holder.tvdigit.text = "Open Paana: " + result[position].digits
          }

          else {
               holder.tvdigit.text = "Digit: " + result[position].digits
          }

          // This is an exact match on the empty string. INVISIBLE, unlike GONE, keeps the
          // close-digit slot's space, so the row layout does not shift. A recycled row's
          // transaction id is hidden too.
          if (result[position].closedigits == "") {
               holder.tvclosedigit.setVisibility(View.INVISIBLE)
               holder.tvtxid.visibility = View.GONE
          } else {
               holder.tvtxid.text=result[position].bid_tx_id
               holder.tvclosedigit.setVisibility(View.VISIBLE)
               if (result[position].pana == "Full Sangam")
               {
                    holder.tvclosedigit.text = "Close Paana: " + result[position].closedigits
                    holder.tvtxid.text = "Bid#-" + result[position].bid_tx_id
                    holder.tvtxid.visibility = View.INVISIBLE
               }
               else{
                    holder.tvtxid.visibility = View.VISIBLE
                    holder.tvclosedigit.text = "Paana: " + result[position].closedigits
               }
          }

          // With an empty session, rl1 is shown without a session label and only tvdate gets
          // the bid date.
          if (result[position].session==""){
               holder.rl1.visibility= View.VISIBLE
               holder.tvsession.visibility= View.GONE
               holder.tvdate.text=result[position].bid_date
          }
          else {
               // This block runs after the close-digit block, so any non-empty session hides
               // tvtxid, even when the earlier block made it visible.
               holder.tvtxid.visibility= View.GONE
               holder.tvsession.visibility= View.VISIBLE
               holder.tvsession.text= result[position].session
               holder.tvdate1.text=result[position].bid_date
               holder.tvdate.text=result[position].bid_date
               // tvdate1 receives the date but stays GONE, so the date shows only through tvdate.
               holder.tvdate1.visibility= View.GONE
               holder.rl1.visibility= View.VISIBLE
               // Both branches leave tvtxid1 GONE; Half Sangam differs only in having its text
               // filled.
               if (result[position].pana == "Half Sangam")
               {
                    holder.tvtxid1.text = "Bid#-" + result[position].bid_tx_id
                    holder.tvtxid1.visibility= View.GONE
               }
               else{
                    holder.tvtxid1.visibility= View.GONE
               }
               holder.tvsession.text="Session: "+ result[position].session

          }
          // Each bind sets a new listener, replacing the one left from the row's previous record.
          // The lambda captures position as it was at bind time.
          holder.rl.setOnClickListener {
               onItemClickListener?.onItemClick(
                       holder.rl, result[position].bid_date
               )
          }
     }

     override fun getItemCount(): Int {
          return result.size
     }
     /**
      * Only one listener is kept, and a later call replaces the earlier one.
      */
     fun setItemClickListener(clickListener: ItemClickListener) {
          onItemClickListener = clickListener
     }
     /**
      * bid_date is nullable in the callback, though onBindViewHolder passes the record's bid_date
      * straight through.
      */
     interface ItemClickListener {
          fun onItemClick(
                  view: View, bid_date: String?
          )
     }
}
