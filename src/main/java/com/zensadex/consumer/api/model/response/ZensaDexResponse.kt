package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Envelope of every API reply; the payload sits under "data" and is null when absent.
 */
@JsonClass(generateAdapter = true)
class ZensaDexResponse<T> {
    @Json(name = "data") var data: T? = null
}
