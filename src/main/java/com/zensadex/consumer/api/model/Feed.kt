/*
 * Holds the list of feed items read from the JSON key feed_items.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Feed(@Json(name = "feed_items") val feedItems: List<FeedItem>)
