/*
 * Shows bid form entries in a RecyclerView and lets the user delete one with its close icon.
 * typescreen is fixed at construction and picks the row style: "1" shows digits and points, while
 * any other value also shows the close digits with a "Close " prefix. Removing a row edits result
 * in place, redraws the list, and then passes the removed entry's points to the registered
 * listener.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Models.BitformModel
import com.e.BulletMatka.R

class BitForm1Adapter(val context: Context, val result: ArrayList<BitformModel>, val typescreen: String): RecyclerView.Adapter<BitForm1Adapter.ViewHolder>() {
     private var onItemClickListener: ItemClickListener? = null

     class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

          /**
           * rl is bound to the view id rl1, not rl.
           */
          var rl: RelativeLayout =itemView.findViewById(R.id.rl1)
          var tvdigits: TextView=itemView.findViewById(R.id.tvdigits)
          var tvclosedigits: TextView=itemView.findViewById(R.id.tvclosedigits)
          var tvpoints: TextView=itemView.findViewById(R.id.tvpoints)
          var img1: ImageView=itemView.findViewById(R.id.closebid)
          var rllist: CardView=itemView.findViewById(R.id.rllist)

     }
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BitForm1Adapter.ViewHolder {
          val itemView =
               LayoutInflater.from(parent.context).inflate(R.layout.bitformlist, parent, false)
          return BitForm1Adapter.ViewHolder(itemView)
     }



     override fun onBindViewHolder(holder: BitForm1Adapter.ViewHolder, position: Int) {




          // equals does an exact string comparison, so for example "01" takes the else branch.
          if (typescreen.equals("1")) {
               // Both branches set rllist to VISIBLE, so a recycled row is always shown.
               holder.rllist.setVisibility(View.VISIBLE)
               holder.tvdigits.text = result[position].digits
               holder.tvpoints.text = result[position].points
          }else {
               holder.rllist.setVisibility(View.VISIBLE)
               holder.tvdigits.text = result[position].digits
               holder.tvclosedigits.text = "Close " + result[position].digitsclose
               holder.tvpoints.text = result[position].points
          }
          // Both row styles remove the same way; the listener gets the removed row's points.
          holder.img1.setOnClickListener {
               // removeAt deletes the entry from the list the adapter shares with its caller and
               // returns it, so points is read from the removed entry.
               val points = result.removeAt(position).points
               // notifyDataSetChanged rebinds every visible row, which also refreshes the
               // positions captured by their click lambdas.
               notifyDataSetChanged()
               // The listener runs after the list and the view have already changed. With no
               // listener set, the row is still removed.
               onItemClickListener?.onItemClick(holder.img1, points)
          }

     }

     override fun getItemCount(): Int {
          return result.size
     }
     fun setItemClickListener(clickListener: ItemClickListener) {
          onItemClickListener = clickListener
     }
     interface ItemClickListener {
          fun onItemClick(
               view: View, points: String?
          )
     }

}
