/*
 * Extends ParallaxImageView so that a Lottie hologram follows the parallax. The hologram's frame
 * progress tracks the parallax progress.
 */
package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * A [ParallaxImageView] that also animates a hologram layer along with its parallax
 */
class HologramBondedParallaxImageView(context: Context?, attrs: AttributeSet?) : ParallaxImageView(context, attrs) {

    private var lottieView: LottieAnimationView? = null

    fun setHologram(hologram: LottieAnimationView) {
        lottieView = hologram
        // Parallax starts only once a hologram has been supplied.
        super.startParallax()
    }

    override fun release() {
        super.release()
        lottieView = null
    }

    override fun applyParallax(progress: Float, offset: Float) {
        super.applyParallax(progress, offset)
        lottieView?.let {
            // A fully transparent hologram is left alone.
            if (it.alpha > 0.0f) {
                // Wraps progress into 0..1, e.g. -0.25 gives 0.75, 0.4 stays 0.4 and 1.0 gives 0.
                val hologramFrameNumber = (progress + 1.0f) % 1.0f
                it.progress = hologramFrameNumber
            }
        }
    }
}
