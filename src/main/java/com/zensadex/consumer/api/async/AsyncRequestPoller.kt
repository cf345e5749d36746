/*
 * Polls a server-side asynchronous request until the reply is no longer 202 Accepted, then hands
 * that final code and body, or any failure, to the caller's callback. Each pass calls
 * getAsyncRequest. A 202 reply schedules the same method again on a Handler, so polling continues
 * by re-entry for as long as the server keeps answering 202.
 */
package com.zensadex.consumer.api.async

import android.os.Handler
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.EmptyResponse
import java.net.HttpURLConnection

internal class AsyncRequestPoller {

    fun pollAsyncRequest(asyncRequestUuid: String, callback: ResultCallback<in EmptyResponse>) {
        ZensaDexApi.instance.getAsyncRequest(
                asyncRequestUuid,
                object : ResultCallback<EmptyResponse> {

                    override fun onSuccess(httpCode: Int, response: EmptyResponse) {
                        handleSuccess(httpCode, response)
                    }

                    private fun handleSuccess(httpCode: Int, response: EmptyResponse) {
                        when (httpCode) {
                            // Request still pending: poll again after a short delay
                            HttpURLConnection.HTTP_ACCEPTED -> {
                                // A 500 ms gap between polls means a job that stays pending for
                                // two seconds causes at most about four extra getAsyncRequest
                                // calls.
                                val delayTime: Long = 500
                                // Handler() binds to the current thread's Looper, so the thread
                                // that delivers this onSuccess must have one.
                                Handler().postDelayed({
                                    pollAsyncRequest(asyncRequestUuid, callback)
                                }, delayTime)
                            }

                            else -> callback.onSuccess(httpCode, response)
                        }
                    }

                    // Failures are not retried, and the first error ends polling.
                    override fun onFailure(error: ZensaDexError) {
                        callback.onFailure(error)
                    }
                })
    }
}
