/*
 * Feeds a banner slider from a list of image strings, one slide per entry, binding each string
 * through the library's image view holder and showing a short toast when a slide is tapped.
 */
package com.e.BulletMatka.Adapters

import android.content.Context
import android.view.View
import android.widget.Toast
import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

class MainSliderAdapter(var context: Context,var slideritems: ArrayList<String>) : SliderAdapter() {

    override fun getItemCount(): Int {
        // The slide count follows the list's size at each call.
        return slideritems.size
    }

    override fun onBindImageSlide(position: Int, viewHolder: ImageSlideViewHolder) {

        viewHolder.bindImageSlide(slideritems[position])
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The toast uses the constructor's context, not the tapped view's.
                Toast.makeText(context,"hiiiiiiii",Toast.LENGTH_SHORT).show()
            }

        })
    }
}
