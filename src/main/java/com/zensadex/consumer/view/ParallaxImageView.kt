package com.zensadex.consumer.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.ImageView

/**
 * An image that shifts vertically as the window scrolls. The image is drawn slightly enlarged so
 * the shift never uncovers its edges.
 */
open class ParallaxImageView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { updateParallax() }
    private val location = IntArray(2)
    private var parallaxOffset = 0f

    open fun startParallax() {
        // Removed first so repeated starts do not add the listener twice.
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
        updateParallax()
    }

    open fun release() {
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    /**
     * progress runs from -1 (view centre at the top of the screen) to 1 (at the bottom); offset is
     * the vertical shift in pixels.
     */
    open fun applyParallax(progress: Float, offset: Float) {
        parallaxOffset = offset
        invalidate()
    }

    private fun updateParallax() {
        val screenHeight = resources.displayMetrics.heightPixels
        if (screenHeight <= 0) return
        getLocationOnScreen(location)
        val centre = location[1] + height / 2f
        val progress = (centre / screenHeight * 2f - 1f).coerceIn(-1f, 1f)
        applyParallax(progress, progress * height * MAX_SHIFT)
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        canvas.scale(SCALE, SCALE, width / 2f, height / 2f)
        canvas.translate(0f, parallaxOffset)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    private companion object {
        const val SCALE = 1.2f
        // At most (SCALE - 1) / (2 * SCALE) of the height, so the enlarged image still covers the view.
        const val MAX_SHIFT = 0.08f
    }
}
