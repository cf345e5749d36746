/*
 * Carries one discovery entry: a title, subtitle, image URL and link, all required strings read
 * from JSON by Moshi's generated adapter.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class EventDiscoveryItem(
      @Json(name = "title") val title: String,
      @Json(name = "sub_title") val subtitle: String,
      @Json(name = "image_url") val imageUrl: String,
      @Json(name = "link") val link: String
) : Serializable
