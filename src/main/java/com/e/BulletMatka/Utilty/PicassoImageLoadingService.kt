/*
 * Connects the banner slider's ImageLoadingService to Picasso's shared instance. Each of the
 * slider's three load requests (by address, by resource id, or by address with placeholder and
 * error drawables) becomes one Picasso load into the given view.
 */
package com.e.BulletMatka.Utilty

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Picasso
import ss.com.bannerslider.ImageLoadingService

/** The banner slider's image loader: every slide picture is fetched through Picasso. */
class PicassoImageLoadingService(var context: Context) : ImageLoadingService {

    override fun loadImage(url: String, imageView: ImageView) {
        Picasso.get().load(url).into(imageView)
    }

    override fun loadImage(resource: Int, imageView: ImageView) {
        Picasso.get().load(resource).into(imageView)
    }

    override fun loadImage(url: String, placeHolder: Int, errorDrawable: Int, imageView: ImageView) {
        Picasso.get().load(url).placeholder(placeHolder).error(errorDrawable).into(imageView)
    }
}
