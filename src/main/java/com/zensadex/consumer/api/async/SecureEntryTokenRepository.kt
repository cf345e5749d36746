/*
 * Refreshes a secure entry token for a device through an asynchronous server job.
 * refreshSecureEntryToken submits the id, device identifier and OS and gets back an async request
 * UUID. AsyncRequestPoller then waits until the job leaves the 202 state, and
 * fetchSecureEntryTokenById reads the job's result with the same UUID and passes it to the caller.
 * A failure at any step goes straight to the caller's callback and ends the chain.
 */
package com.zensadex.consumer.api.async

import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ZensaDexApi.CallType
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.endpoint.TicketmasterSecureEntryTokenEndpoint
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.AsyncRefreshSecureEntryTokenResponse
import com.zensadex.consumer.api.model.response.AsyncResponse
import com.zensadex.consumer.api.model.response.EmptyResponse

internal class SecureEntryTokenRepository {
    private val api = ZensaDexApi.instance

    fun refreshSecureEntryToken(
            id: Long,
            deviceIdentifier: String,
            deviceOs: String,
            callback: ResultCallback<in AsyncRefreshSecureEntryTokenResponse>) {

        // The apply block runs with the built Call as this, so the request is enqueued in the same
        // expression, and the Call returned by apply is discarded.
        api
                .createEndpoint(
                        TicketmasterSecureEntryTokenEndpoint::class.java,
                        CallType.AUTHENTICATED)
                .asyncRefresh(id, deviceIdentifier, deviceOs)
                .apply {
                    api.enqueueCall(this, object : ResultCallback<AsyncResponse> {
                        override fun onSuccess(httpCode: Int, response: AsyncResponse) {
                            // A success response without a UUID throws here instead of reaching
                            // onFailure.
                            val asyncRequestUuid = response.asyncRequestUuid!!
                            requestSecureEntryToken(asyncRequestUuid, callback)
                        }

                        override fun onFailure(error: ZensaDexError) {
                            callback.onFailure(error)
                        }
                    })
                }
    }

    private fun requestSecureEntryToken(
            asyncRequestUuid: String,
            callback: ResultCallback<in AsyncRefreshSecureEntryTokenResponse>) {

        AsyncRequestPoller().pollAsyncRequest(
                asyncRequestUuid,
                object : ResultCallback<EmptyResponse> {
                    // Any non-202 poll result, whatever its code, is treated as completion.
                    override fun onSuccess(httpCode: Int, response: EmptyResponse) {
                        fetchSecureEntryTokenById(asyncRequestUuid, callback)
                    }

                    override fun onFailure(error: ZensaDexError) {
                        callback.onFailure(error)
                    }
                })
    }

    /**
     * The lookup is keyed by the async request UUID, not by the id given to
     * refreshSecureEntryToken. The response goes to the caller's callback unchanged.
     */
    private fun fetchSecureEntryTokenById(
            asyncRequestUuid: String,
            callback: ResultCallback<in AsyncRefreshSecureEntryTokenResponse>) {

        val call = api
                .createEndpoint(
                        TicketmasterSecureEntryTokenEndpoint::class.java,
                        CallType.AUTHENTICATED
                )
                .getAsyncRefreshSecureEntryTokenResponse(asyncRequestUuid)

        api.enqueueCall(call, callback)
    }

    /**
     * The holder's single instance is created on first getInstance call, and lazy's default mode
     * synchronises that access.
     */
    internal companion object {

        private val lazyInstance = lazy { SecureEntryTokenRepositoryHolder.instance }

        fun getInstance() = lazyInstance.value
    }

    private object SecureEntryTokenRepositoryHolder {
        val instance = SecureEntryTokenRepository()
    }
}
