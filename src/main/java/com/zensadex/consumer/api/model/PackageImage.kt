/*
 * Holds one required image URL from the image_url key. Because it is a var, it can change after
 * parsing.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PackageImage(
  @Json(name = "image_url") var imageUrl: String
) : Serializable
