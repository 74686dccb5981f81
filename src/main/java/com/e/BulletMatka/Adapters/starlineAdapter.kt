/*
 * Shows starline games as rows of the starlinegameshome layout, one per entry of result, each with
 * a name, a five-slot result display and a status message. onBindViewHolder fills the slots from
 * openResult, colours msg black or red by msgStatus, and shows or hides the closed image. It then
 * sets a click on playrelay: when msgStatus parses to 1, the click opens starlinegames with the
 * game's name and id; otherwise the device vibrates for 500 ms and the row shakes. Every slot is
 * rewritten on each bind, so a recycled holder shows only its current game.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Models.Resultstarline
import com.e.BulletMatka.R
import com.e.BulletMatka.starlinegames

class starlineAdapter(
    val context: Context,
    val result: ArrayList<Resultstarline>
) : RecyclerView.Adapter<starlineAdapter.ViewHolder>() {
    private  var onItemClickListener: ViewHolder.ItemClickListener? = null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainrelayhome: RelativeLayout
        var playrelay = itemView.findViewById(R.id.playrelay) as RelativeLayout
        var msgtxt = itemView.findViewById(R.id.msgtext) as TextView
        var tvstar = itemView.findViewById(R.id.tvstar) as TextView
        var tvstar1 = itemView.findViewById(R.id.tvstar1) as TextView
        var tvstar2 = itemView.findViewById(R.id.tvstar2) as TextView
        var tvstar3 = itemView.findViewById(R.id.tvstar3) as TextView
        var tvstar4 = itemView.findViewById(R.id.tvstar4) as TextView
        var expiredimg = itemView.findViewById(R.id.playbtnclosed) as ImageView
        var playbtn = itemView.findViewById(R.id.playbtnn) as ImageView
        var tvtitle = itemView.findViewById(R.id.tv1) as TextView
        interface ItemClickListener {
            fun onItemClick(v: View, category_id: String, gamename: String)
        }

        fun setItemClickListener(clickListener: ItemClickListener) {}
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.starlinegameshome,parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.text = result[position].gameName

        // The branches depend only on which results are empty. Whenever openResult is non-empty,
        // its digits are shown, and closeResult is never displayed itself. The fourth slot is
        // always "-".
        if ( result[position].openResult.equals("") && result[position].closeResult.equals("")){
            holder.tvstar.text = "*"
            holder.tvstar1.text = "*"
            holder.tvstar2.text = "*"
            holder.tvstar3.text = "-"
            holder.tvstar4.text = "*"
        }else if ( !result[position].openResult.equals("") && !result[position].closeResult.equals("")){
            // The slots take characters 0, 1, 2 and 4 of openResult and skip index 3. For example,
            // "12345" shows 1 2 3 - 5. Here openResult must be at least five characters long, or
            // substring throws.
            holder.tvstar.text = result[position].openResult.substring(0, 1)
            holder.tvstar1.text = result[position].openResult.substring(1, 2)
            holder.tvstar2.text = result[position].openResult.substring(2, 3)
            holder.tvstar3.text = "-"
            holder.tvstar4.text = result[position].openResult.substring(4, 5)
        }else if ( !result[position].openResult.equals("") ){
            holder.tvstar.text = result[position].openResult.substring(0, 1)
            holder.tvstar1.text = result[position].openResult.substring(1, 2)
            holder.tvstar2.text = result[position].openResult.substring(2, 3)
            holder.tvstar3.text = "-"
            holder.tvstar4.text = result[position].openResult.substring(4, 5)
        }
        else{
            // Reached only when openResult is empty and closeResult is not, and shown the same as
            // having no result.
            holder.tvstar.text = "*"
            holder.tvstar1.text = "*"
            holder.tvstar2.text = "*"
            holder.tvstar3.text = "-"
            holder.tvstar4.text = "*"
        }
        // msgStatus must be a numeric string, because Integer.valueOf throws NumberFormatException
        // otherwise. The boxed result equals 1 only when the parsed value is exactly 1, so any
        // other number counts as closed.
        if(Integer.valueOf(result[position].msgStatus).equals(1)){
            holder.expiredimg.visibility = View.GONE
            holder.playbtn.visibility = View.VISIBLE
            holder.msgtxt.text = result[position].msg
            holder.msgtxt.setTextColor(context.getResources().getColor(R.color.black))
        }else{
            // Closed rows show expiredimg and the message in red.
            holder.msgtxt.text = result[position].msg
            holder.msgtxt.setTextColor(context.getResources().getColor(R.color.red))
            holder.expiredimg.visibility = View.VISIBLE
            holder.playbtn.visibility = View.VISIBLE
        }
        holder.playrelay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The open check is repeated when the row is clicked, reading result[position] at
                // that time.
                if (Integer.valueOf(result[position].msgStatus).equals(1)) {
                    val intent = Intent(context, starlinegames::class.java)
                    // The extras "title" and "id" carry gameName and gameId to starlinegames.
                    intent.putExtra("title", result[position].gameName)
                    intent.putExtra("id", result[position].gameId)
                    context.startActivity(intent)
                } else {
                    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect exists from API 26 (O); older devices use vibrate(long) with
                    // the same 500 ms. Either call needs the VIBRATE permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(500)
                    }
                    // R.anim.shake runs on the tapped row each time a closed game is tapped.
                    holder.playrelay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // One row per game, so an empty list shows no rows.
        return result.size
    }

}
