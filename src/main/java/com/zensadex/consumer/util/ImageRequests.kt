/*
 * Picks the Picasso client that matches whether the URL needs web authentication, and turns blank
 * strings into null.
 */
package com.zensadex.consumer.util

import com.zensadex.consumer.api.ZensaDexApi
import com.squareup.picasso.RequestCreator

fun String.retrieveImageFromUrl(requiresWebAuth: Boolean): RequestCreator? = if (requiresWebAuth) {
    ZensaDexApi.instance.authenticatedPicasso.load(this)
} else {
    ZensaDexApi.instance.picasso.load(this)
}

/**
 * Null, empty and whitespace-only strings all give null, and any other string is returned
 * unchanged.
 */
fun String?.nullIfBlank() = if (isNullOrBlank()) {
    null
} else {
    this
}
