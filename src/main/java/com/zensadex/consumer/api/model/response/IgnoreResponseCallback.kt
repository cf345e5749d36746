/*
 * A ResultCallback whose success handler discards the status code and body; error checks and
 * failures go to the interface defaults.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.ZensaDexError

internal class IgnoreResponseCallback<T> : ResultCallback<T> {
    override fun isError(error: ZensaDexError): Boolean = super.isError(error)

    override fun onFailure(error: ZensaDexError) {
        super.onFailure(error)
    }

    override fun onSuccess(statusCode: Int, response: T) {}
}
