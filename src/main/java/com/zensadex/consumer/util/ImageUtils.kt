/*
 * Loads an image URL into an ImageView through the matching Picasso client, rounding its corners
 * when a corner type is given.
 */
package com.zensadex.consumer.util

import android.widget.ImageView
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import com.zensadex.consumer.R

fun ImageView.setImageFromUrl(url: String, requiresWebAuth: Boolean = false,
                              transformation: RoundedCornersTransformation.CornerType? = null) {
    url.retrieveImageFromUrl(requiresWebAuth)?.let { request ->
        transformation?.let {
            // The radius comes from the card corner dimension with zero margin. When no corner
            // type is given, the Elvis falls back to the untransformed request.
            request.transform(RoundedCornersTransformation(resources.getDimensionPixelSize(R.dimen.zensadex_card_corner_radius),
                    0, it))
        } ?: request
    }?.into(this)
}
