package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response containing error messages from Rails.
 *
 */
@JsonClass(generateAdapter = true)
open class RailsErrorResponse {
    /** The Errors.   */
    @Json(name = "errors")
    var errors = emptyMap<String, List<String>>()
}
