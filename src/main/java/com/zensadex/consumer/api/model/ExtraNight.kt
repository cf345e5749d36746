/*
 * Wraps one Date under the JSON key "date"; Serializable, with a Moshi-generated adapter.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class ExtraNight(@Json(name = "date") var date: Date) : Serializable
