// Stand-in for the banner slider library's ss.com.bannerslider.adapters.SliderAdapter (library not served).
package ss.com.bannerslider.adapters

import ss.com.bannerslider.viewholder.ImageSlideViewHolder

/** Tells the Slider how many slides there are and binds one into the slide's holder. */
abstract class SliderAdapter {
    abstract fun getItemCount(): Int
    abstract fun onBindImageSlide(position: Int, viewHolder: ImageSlideViewHolder)
}
