/*
 * Holds an optional async_request_uuid string, which stays null until deserialization sets it.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AsyncResponse {

    @Json(name = "async_request_uuid")
    var asyncRequestUuid: String? = null
}
