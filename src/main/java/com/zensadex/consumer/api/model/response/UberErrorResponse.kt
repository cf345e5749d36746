/*
 * Immutable, Serializable holder for the required list of UberError entries read from the errors
 * key.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.UberError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UberErrorResponse(
    @Json(name = "errors") val errors: List<UberError>
) : Serializable
