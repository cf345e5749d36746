package com.zensadex.consumer.api

import com.zensadex.consumer.api.model.ZensaDexError

/**
 * A callback with separate methods for success and failure cases, to be executed on success or failure of an API call.
 */
interface ResultCallback<in T> {

    /**
     * A successful result from the API.
     *
     * @param code HTTP response code, such as 202 for "ACCEPTED".
     * @param data object parsed from the API response.
     */
    fun onSuccess(code: Int, data: T)

    /**
     * Called when the request fails due to an error.
     *
     * @param error description / details of the error.
     */
    fun onFailure(error: ZensaDexError) {
    }

    /**
     * Determines whether or not the specified [ZensaDexError] should be treated as the kind of error the client is
     * mostly interested in (That is, `true` is preferred as the more expected, "happy" path), or is just informational
     * and can be handled differently (such as with text that is specific to the calling client).
     */
    fun isError(error: ZensaDexError): Boolean = true

}
