/*
 * Open holder for the "errors" JSON list, defaulting to empty when the key is absent.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class ZensaDexErrorResponse {
    @Json(name = "errors")
    var errors: List<ZensaDexErrorJson> = listOf()
}
