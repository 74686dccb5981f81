/*
 * Shows the bids being placed as a list, each row giving its digits and points. Tapping a row's
 * close icon first passes that row's points to the registered listener. It then removes the row
 * from the list the caller passed in and redraws the whole list, so the caller's list shrinks as
 * well.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Models.starlinebidmodel
import com.e.BulletMatka.R

import java.util.ArrayList

/**
 * typescreen "1" fills in and shows the card. With any other value, the row's text and visibility
 * stay as inflated and only the close icon is wired.
 */
class starlinebidadapter(val context: Context, val result: ArrayList<starlinebidmodel>, val typescreen : String): RecyclerView.Adapter<starlinebidadapter.ViewHolder>() {
      private var onItemClickListener: ItemClickListener? = null

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
          val view= LayoutInflater.from(parent.context).inflate(R.layout.bitformlist,parent,false)
          return ViewHolder(view)
      }

      override fun onBindViewHolder(holder: ViewHolder, position: Int) {
          if (typescreen.equals("1")){
              holder.rllist.visibility=View.VISIBLE
              holder.tvdigits.text= result[position].digits
              holder.tvpoints.text= result[position].points
          holder.img1.setOnClickListener(object :View.OnClickListener{
              override fun onClick(p0: View?) {
                  // The listener runs before the removal, so the row's points can still be read.
                  // If no listener is set, the row is still removed.
                  onItemClickListener?.onItemClick(holder.img1, result[position].points)
                  result.removeAt(position)
                  // Every row is rebound, and each click listener is set again with its row's new
                  // position.
                  notifyDataSetChanged()
              }
          })}

          else {
              holder.img1.setOnClickListener(object :View.OnClickListener{
                  override fun onClick(p0: View?) {
                      onItemClickListener?.onItemClick(holder.img1, result[position].points)
                      result.removeAt(position)
                      notifyDataSetChanged()
                  }
              })
          }
      }

      override fun getItemCount(): Int {
          return result.size
      }

      /**
       * Each view is looked up once, when the holder is created. The layout must contain rl1,
       * tvdigits, tvpoints, rllist and closebid, or creating the holder throws.
       */
      class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
          lateinit var mainlayout : LinearLayout
          var rl : RelativeLayout= itemView.findViewById(R.id.rl1)
          var tvdigits : TextView= itemView.findViewById(R.id.tvdigits)
          var tvpoints : TextView= itemView.findViewById(R.id.tvpoints)
          var rllist : CardView= itemView.findViewById(R.id.rllist)
          var img1 : ImageView= itemView.findViewById(R.id.closebid)
      }

      /**
       * Only one listener is kept, and a later call replaces the earlier one.
       */
      fun setItemClickListener(clickListener: ItemClickListener) {
          onItemClickListener = clickListener
      }

      interface ItemClickListener {
          fun onItemClick(view: View, points : String)
      }
  }
