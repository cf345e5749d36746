/*
 * One error entry; both "message" and "attribute" must be present and non-null in JSON.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZensaDexErrorJson(
        @Json(name = "message") val message: String,
        @Json(name = "attribute") val attribute: String
)
