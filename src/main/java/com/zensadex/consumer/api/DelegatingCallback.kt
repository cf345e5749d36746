package com.zensadex.consumer.api

import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.ZensaDexResponse

/**
 * Intercepts API responses from the ZensaDex response format and converts them to ResultCallbacks with just the
 * deserialized results of the relevant type. Everything else (such as errors) are passed through to the configured
 * delegate callback.
 */
class DelegatingCallback<T>(private val delegate: ResultCallback<in T>): ResultCallback<ZensaDexResponse<T>> {

    override fun onSuccess(code: Int, obj: ZensaDexResponse<T>) {
        // Success requires non-null data; a success envelope with null data throws
        // NullPointerException here instead of reaching the delegate.
        val data = obj.data!!
        delegate.onSuccess(code, data)
    }

    override fun onFailure(error: ZensaDexError) {
        delegate.onFailure(error)
    }

    /**
     * Error classification is left entirely to the delegate.
     */
    override fun isError(error: ZensaDexError): Boolean {
        return delegate.isError(error)
    }

}
