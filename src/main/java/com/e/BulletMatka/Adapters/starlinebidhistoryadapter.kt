/*
 * Shows a bid history list. Each row gives the game name with its bid type, the points, the digits
 * labelled by bid type, and optional close digits, bid id, date and session. The bid type in pana
 * picks the digit labels. An empty closedigits hides the close slot, and an empty session switches
 * between two date layouts. Tapping a row passes that row's bid date to the registered listener.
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

import com.e.BulletMatka.Models.starlinebidhistorymodel
import com.e.BulletMatka.R

import java.util.ArrayList

class starlinebidhistoryadapter(val context: Context, val result: ArrayList<starlinebidhistorymodel>): RecyclerView.Adapter<starlinebidhistoryadapter.ViewHolder>() {
      private var onItemClickListener: ItemClickListener? = null

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
          val view= LayoutInflater.from(parent.context).inflate(R.layout.bidresquesthistorylist,parent,false)
          return ViewHolder(view)
      }

      override fun onBindViewHolder(holder: ViewHolder, position: Int) {
          // For example, game_name "X" with pana "Half Sangam" gives "X (Half Sangam)", and points
          // "50" gives "50PTS.".
          holder.tvnumber.setText(result[position].game_name + " (" + result[position].pana + ")")
          holder.tvamount.setText(result[position].points + "PTS.")

          // Single Digit, Jodi Digit and Half Sangam use "Digit:", and Full Sangam uses "Open
          // Paana:" because its close part is shown separately. Any other type falls through to
          // "Paana:".
          if (result[position].pana.equals("Single Digit") ||result[position].pana.equals("Jodi Digit")){
              holder.tvdigit.text= "Digit: "+result[position].digits

          }

          else if(result[position].pana.equals("Half Sangam")){
              holder.tvdigit.setText("Digit: " + result[position].digits)

          }

          else if(result[position].pana.equals("Full Sangam")){
              holder.tvdigit.setText("Open Paana: " + result[position].digits)
          }
          else{
              holder.tvdigit.setText("Paana: " + result[position].digits)}

          // INVISIBLE rather than GONE keeps the close-digit slot's space, so rows keep the same
          // height. A recycled row's bid id is hidden too.
          if (result[position].closedigits.equals("")){
              holder.tvclosedigit.visibility=View.INVISIBLE
              holder.tvtxid.visibility=View.GONE
          }else {
              // The raw id is set first. Only Full Sangam rewrites it with the "Bid#-" prefix.
              holder.tvtxid.text = result[position].bid_tx_id
              holder.tvclosedigit.visibility=View.VISIBLE
              if (result[position].pana.equals("Full Sangam")) {
                  // For example, closedigits "123" reads "Close Paana: 123 -", followed by the bid
                  // id.
                  holder.tvclosedigit.text = "Close Paana: " + result[position].closedigits + " -"
                  holder.tvtxid.text = "Bid#-" + result[position].bid_tx_id
                  holder.tvtxid.visibility=View.VISIBLE
              } else {
                  holder.tvtxid.visibility=View.VISIBLE
                  holder.tvclosedigit.text = "Paana: " + result[position].closedigits
              }
          }
          // This block runs after the close-digit block and can override the bid id visibility set
          // there. With an empty session, the session row rl1 is hidden and the date goes in
          // tvdate1. Otherwise the session row is shown instead.
          if (result[position].session.equals("")){
              holder.rl1.visibility=View.GONE
              holder.tvdate1.visibility=View.VISIBLE
              holder.tvdate1.text= result[position].bid_date
              holder.tvdate.text= result[position].bid_date
          }
          else{
              // When a session is present, tvtxid is hidden whatever closedigits held. Moving this
              // block above the close-digit block would let the bid id show again.
              holder.tvtxid.visibility=View.GONE
              holder.tvdate1.text= result[position].bid_date
              holder.tvdate.text= result[position].bid_date
              holder.tvdate1.visibility=View.GONE
              holder.rl1.visibility=View.VISIBLE
              if (result[position].pana.equals("Half Sangam")) {
                  holder.tvtxid1.text =
                      "Bid#-" + result[position].bid_tx_id
                  holder.tvtxid1.visibility = View.GONE
              } else {
                  holder.tvtxid1.visibility = View.GONE
              }

              // For example, session "Open" shows "Session: Open".
              holder.tvsession.setText("Session: " + result[position].session)
          }

          // Only the rl area is clickable, and it reports the bid_date of the position this row
          // was bound to.
          holder.rl.setOnClickListener(object :View.OnClickListener {
              override fun onClick(v: View) {
                  onItemClickListener?.onItemClick(holder.rl, result[position].bid_date)
              }

          })
      }

      override fun getItemCount(): Int {
          return result.size
      }

      /**
       * All views are looked up once, so the layout must contain every id listed here.
       */
      class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
          lateinit var mainlayout : LinearLayout
          var rl1 : RelativeLayout= itemView.findViewById(R.id.rl1)
          var tvtxid1 : TextView= itemView.findViewById(R.id.tvtxid1)
          var tvtxid : TextView= itemView.findViewById(R.id.tvtxid)
          var tvdate1 : TextView= itemView.findViewById(R.id.tvdate1)
          var tvclosedigit : TextView= itemView.findViewById(R.id.tvclosedigit)
          var rl : RelativeLayout= itemView.findViewById(R.id.rl)
          var tvnumber : TextView= itemView.findViewById(R.id.tvnumber)
          var tvamount : TextView= itemView.findViewById(R.id.tvamount)
          var tvdate : TextView= itemView.findViewById(R.id.tvdate)
          var tvsession : TextView= itemView.findViewById(R.id.tvsession)
          var tvdigit : TextView= itemView.findViewById(R.id.tvdigit)

      }

      /**
       * Only one listener is kept, and a later call replaces it.
       */
      fun setItemClickListener(clickListener: ItemClickListener) {
          onItemClickListener = clickListener
      }

      interface ItemClickListener {
          fun onItemClick(view: View, bid_date : String)
      }
  }
