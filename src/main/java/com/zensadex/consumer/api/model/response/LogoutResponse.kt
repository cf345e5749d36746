package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonClass

/**
 * Generic model representing a logout response.
 */
@JsonClass(generateAdapter = true)
class LogoutResponse
