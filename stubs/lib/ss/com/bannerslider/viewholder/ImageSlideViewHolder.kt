// Stand-in for the banner slider library's ss.com.bannerslider.viewholder.ImageSlideViewHolder (library not served).
package ss.com.bannerslider.viewholder

import android.widget.ImageView
import ss.com.bannerslider.ImageLoadingService

/** Holds the slide's ImageView and loads an image address into it. */
class ImageSlideViewHolder(val itemView: ImageView, private val imageLoadingService: ImageLoadingService) {
    fun bindImageSlide(imageUrl: String) {
        imageLoadingService.loadImage(imageUrl, itemView)
    }
}
