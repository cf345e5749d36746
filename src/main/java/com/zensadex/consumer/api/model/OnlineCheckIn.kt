/*
 * JSON payload of an online check-in, carrying its place number under the key "place".
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class OnlineCheckIn(@Json(name = "place") val place: Int) : Serializable
