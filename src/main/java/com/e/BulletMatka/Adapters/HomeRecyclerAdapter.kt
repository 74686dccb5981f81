/*
 * Feeds a RecyclerView with one card per ResultHome entry, showing the game name, open and close
 * times, a ten-cell result strip and a status message. onCreateViewHolder inflates the gameshome
 * layout, and ViewHolder looks up its views once. onBindViewHolder then rewrites every result cell
 * for the given position, so a recycled card keeps no digits from its previous row. The
 * adapter-wide rvstatus and each entry's msgStatus decide whether a tap on the play area opens
 * Games or vibrates and shakes the card. The chart icon opens webview with the entry's chart
 * address.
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.e.BulletMatka.Games
import com.e.BulletMatka.Models.ResultHome
import com.e.BulletMatka.R
import com.e.BulletMatka.webview

class HomeRecyclerAdapter(context: Context, result: ArrayList<ResultHome>, rvstatus: String):
    RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder>(){
    val context= context
    /**
     * The list is held by reference, not copied, so getItemCount and later binds see edits made to
     * it by the caller; the RecyclerView redraws only after a notify call.
     */
    val result = result
    val rvstatus = rvstatus

    private var onItemClickListener:ItemClickListener?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false because the RecyclerView attaches the card itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gameshome, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.text = result[position].gameName
        holder.tvopentime.text = "Open: ${result[position].openTime}"
        holder.tvclosetime.text = "Close: ${result[position].closeTime}"
        // Show the digits of the open and close results, X where a result is not out yet
        if (result[position].openResult=="" && result[position].closeResult=="")
        {
            // Neither result is known: every digit cell shows X, and cells 3 and 6 always hold a
            // dash, in all four branches.
            holder.tvstar.text = "X"
            holder.tvstar1.text = "X"
            holder.tvstar2.text = "X"
            holder.tvstar3.text = "-"
            holder.tvstar4.text ="X"
            holder.tvstar5.text ="X"
            holder.tvstar6.text ="-"
            holder.tvstar7.text ="X"
            holder.tvstar8.text ="X"
            holder.tvstar9.text ="X"
        }
        else if (result[position].openResult!="" && result[position].closeResult!="")
        {
            // Needs openResult to have at least five characters, or substring throws. Characters
            // 0, 1, 2 and 4 fill cells 0 to 4, and character 3 is replaced by the fixed dash in
            // cell 3.
            holder.tvstar.text = result[position].openResult.substring(0,1)
            holder.tvstar1.text = result[position].openResult.substring(1,2)
            holder.tvstar2.text = result[position].openResult.substring(2,3)
            holder.tvstar3.text = "-"
            holder.tvstar4.text = result[position].openResult.substring(4,5)
            // Needs closeResult to have at least five characters. Character 0 fills cell 5,
            // character 1 is replaced by the dash in cell 6, and characters 2 to 4 fill cells 7 to
            // 9.
            holder.tvstar5.text = result[position].closeResult.substring(0,1)
            holder.tvstar6.text = "-"
            holder.tvstar7.text = result[position].closeResult.substring(2,3)
            holder.tvstar8.text = result[position].closeResult.substring(3,4)
            holder.tvstar9.text = result[position].closeResult.substring(4,5)
        }
        else if (result[position].openResult!="")
        {
            holder.tvstar.text = result[position].openResult.substring(0,1)
            holder.tvstar1.text = result[position].openResult.substring(1,2)
            holder.tvstar2.text = result[position].openResult.substring(2,3)
            holder.tvstar3.text = "-"
            holder.tvstar4.text = result[position].openResult.substring(4,5)
            // Only the open result is out, so cell 5 shows a star while the close cells stay X.
            holder.tvstar5.text ="*"
            holder.tvstar6.text ="-"
            holder.tvstar7.text ="X"
            holder.tvstar8.text ="X"
            holder.tvstar9.text ="X"
        }
        else
        {
            holder.tvstar.text = "X"
            holder.tvstar1.text = "X"
            holder.tvstar2.text = "X"
            holder.tvstar3.text = "-"
            holder.tvstar4.text ="X"
            // Only the close result is out: the open cells stay X and cells 5 to 9 follow the same
            // character mapping as the branch where both results are known.
            holder.tvstar5.text = result[position].closeResult.substring(0,1)
            holder.tvstar6.text = "-"
            holder.tvstar7.text = result[position].closeResult.substring(2,3)
            holder.tvstar8.text = result[position].closeResult.substring(3,4)
            holder.tvstar9.text = result[position].closeResult.substring(4,5)
        }



        // A newly loaded fade-in is assigned to the result strip on every bind, including binds of
        // recycled cards.
        holder.lvstar.animation = AnimationUtils.loadAnimation(context, R.anim.fadein)
        // rvstatus is the same for every row, so this hides the message text on all cards at once.
        if (rvstatus=="0")
        {
            holder.playrelay.setOnClickListener{
                Toast.makeText(context,"Game",Toast.LENGTH_SHORT).show()
            }
            holder.playnowtxt.visibility  = View.INVISIBLE
        }
        // Both branches show the icon and the message. Only the background differs: green when
        // msgStatus is 1 and red for any other value.
        if (result[position].msgStatus==1)
        {
            holder.playnowtxt.setText(result[position].msg)
            holder.img.visibility = View.VISIBLE
            holder.colorgreen.setBackgroundResource(R.drawable.greencolorbackground)
        }
        else
        {

            holder.img.visibility = View.VISIBLE
            holder.playnowtxt.setText(result[position].msg)
            holder.colorgreen.setBackgroundResource(R.drawable.redcolorbackground)
        }

        // Opens webview with the entry's webchart value under the extra key charturl.
        holder.chartimg.setOnClickListener {
            var intent = Intent(context, webview::class.java)
            intent.putExtra("charturl", result[position].webchart)
            context.startActivity(intent)
        }

        // Taps act only when rvstatus is not "0". This listener is set after the one above and
        // replaces it on the same view.
        holder.playrelay.setOnClickListener {
            if (rvstatus != "0") {
                if (result[position].msgStatus == 1) {
                    // Passes the game's name and id to Games under the keys title and id.
                    var intent = Intent(context, Games::class.java)
                    intent.putExtra("title", result[position].gameName)
                    intent.putExtra("id", result[position].gameId)
                    context.startActivity(intent)
                } else {
                    // From API 26 (O) on, a 500 ms one-shot VibrationEffect at default amplitude
                    // is used. Older devices get the plain vibrate(500) call.
                    var vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(
                            VibrationEffect.createOneShot(
                                500,
                                VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    } else {
                        vibrator.vibrate(500)
                    }
                    // A shake animation on the play area, together with the vibration, is the only
                    // response when msgStatus is not 1.
                    holder.playrelay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
                }
            }
        }
    }

    /**
     * Each findViewById runs once, when the holder is created, so binds reuse the cached views.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        lateinit var mainrelayhome: RelativeLayout
        var playrelay:RelativeLayout = itemView.findViewById(R.id.playrelay)
        var colorgreen:RelativeLayout = itemView.findViewById(R.id.colorgreen)
        var chartimg: ImageView = itemView.findViewById(R.id.tvcalender)
        var img:ImageView = itemView.findViewById(R.id.imgbtn)
        var playnowtxt :TextView= itemView.findViewById(R.id.playnowtext)
        var lvstar:LinearLayout = itemView.findViewById(R.id.lvstar)
        var tvstar:TextView = itemView.findViewById(R.id.tvstar)
        var tvstar1:TextView = itemView.findViewById(R.id.tvstar1)
        var tvstar2:TextView = itemView.findViewById(R.id.tvstar2)
        var tvstar3:TextView = itemView.findViewById(R.id.tvstar3)
        var tvstar4:TextView = itemView.findViewById(R.id.tvstar4)
        var tvstar5:TextView = itemView.findViewById(R.id.tvstar5)
        var tvstar6:TextView = itemView.findViewById(R.id.tvstar6)
        var tvstar7:TextView = itemView.findViewById(R.id.tvstar7)
        var tvstar8:TextView = itemView.findViewById(R.id.tvstar8)
        var tvstar9:TextView = itemView.findViewById(R.id.tvstar9)
        var tvtitle: TextView = itemView.findViewById(R.id.tvtitle)
        var tvopentime:TextView = itemView.findViewById(R.id.tvopentime)
        var tvclosetime:TextView = itemView.findViewById(R.id.tvclosetime)
    }
    /**
     * The row count is the list's current size, read on each call.
     */
    override fun getItemCount(): Int {
        return result.size
    }
    fun setItemClickListener(clickListener:ItemClickListener){
        this.onItemClickListener = clickListener
    }

    interface ItemClickListener{
        fun onItemClick(view:View, category_id:String,gamename:String)
    }

}
