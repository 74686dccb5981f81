// Stand-in for the banner slider library's ss.com.bannerslider.event.OnSlideClickListener (library not served).
package ss.com.bannerslider.event

interface OnSlideClickListener {
    fun onSlideClick(position: Int)
}
