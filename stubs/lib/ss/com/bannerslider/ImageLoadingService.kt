// Stand-in for the banner slider library's ss.com.bannerslider.ImageLoadingService (library not served).
package ss.com.bannerslider

import android.widget.ImageView

/** Loads a slide's picture into its ImageView; the app gives one to Slider.init. */
interface ImageLoadingService {
    fun loadImage(url: String, imageView: ImageView)
    fun loadImage(resource: Int, imageView: ImageView)
    fun loadImage(url: String, placeHolder: Int, errorDrawable: Int, imageView: ImageView)
}
