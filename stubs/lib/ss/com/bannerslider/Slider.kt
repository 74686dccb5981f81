// Stand-in for the banner slider library's ss.com.bannerslider.Slider (library not served).
package ss.com.bannerslider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.event.OnSlideClickListener
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

/**
 * Shows one slide at a time in a single ImageView. With an interval set, a timer moves to the
 * next slide, back to the first after the last only when looping.
 */
class Slider(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        lateinit var imageLoadingService: ImageLoadingService

        @JvmStatic
        fun init(imageLoadingService: ImageLoadingService) {
            this.imageLoadingService = imageLoadingService
        }
    }

    /**
     * A single ImageView shows every slide, so the slide changes only through setSelectedSlide or
     * the timer. The library's Slider also lets the user swipe between slides and shows position
     * indicators, which this stub lacks.
     */
    private val imageView = ImageView(context)
    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { nextSlide() }
    private var adapter: SliderAdapter? = null
    private var holder: ImageSlideViewHolder? = null
    private var selected = 0
    private var interval = 0
    private var loopSlides = false
    private var onSlideClickListener: OnSlideClickListener? = null

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { onSlideClickListener?.onSlideClick(selected) }
    }

    fun setAdapter(adapter: SliderAdapter) {
        this.adapter = adapter
        holder = ImageSlideViewHolder(imageView, imageLoadingService)
        setSelectedSlide(0)
    }

    fun setSelectedSlide(position: Int) {
        val a = adapter ?: return
        if (position < 0 || position >= a.getItemCount()) return
        selected = position
        a.onBindImageSlide(position, holder!!)
        schedule()
    }

    fun setInterval(interval: Int) {
        this.interval = interval
        schedule()
    }

    fun setLoopSlides(loopSlides: Boolean) {
        this.loopSlides = loopSlides
        schedule()
    }

    fun setOnSlideClickListener(listener: OnSlideClickListener) {
        onSlideClickListener = listener
    }

    private fun schedule() {
        handler.removeCallbacks(tick)
        val count = adapter?.getItemCount() ?: 0
        if (interval > 0 && (selected + 1 < count || loopSlides && count > 1)) {
            handler.postDelayed(tick, interval.toLong())
        }
    }

    private fun nextSlide() {
        val count = adapter?.getItemCount() ?: 0
        if (count == 0) return
        setSelectedSlide(if (selected + 1 < count) selected + 1 else 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
