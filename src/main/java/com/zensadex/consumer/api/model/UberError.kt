/*
 * Holds an error made of a status number, a code and a title, all required; being Serializable, it
 * can go through Java serialization.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UberError(
    @Json(name = "status")
    val status: Int,
    @Json(name = "code")
    val code: String,
    @Json(name = "title")
    val title: String
) : Serializable
