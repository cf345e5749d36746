package com.zensadex.consumer.util

import android.widget.ImageView
import a.a.a.a.a_2
import com.zensadex.consumer.R

fun ImageView.setImageFromUrl(url: String, requiresWebAuth: Boolean = false,
                              transformation: a_2.a_3? = null) {
    // When no request comes back, nothing loads and the view keeps its current image.
    url.retrieveImageFromUrl(requiresWebAuth)?.let { request ->
        transformation?.let {
            // The corner radius is the card dimension, read in pixels.
            request.transform(a_2(resources.getDimensionPixelSize(R.dimen.zensadex_card_corner_radius),
                    0, it))
        } ?: request
    }?.into(this)
}
