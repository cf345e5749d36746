/*
 * Holds an error's code and message, read from the JSON keys code and message; both are declared
 * as non-null strings.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UberVoucherError(
    @Json(name = "code") val code: String,
    @Json(name = "message") val message: String
) : Serializable
