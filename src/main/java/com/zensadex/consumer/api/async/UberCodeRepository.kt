/*
 * Handles Uber codes for seats and Uber configuration for events. reserveUberCode starts an
 * asynchronous reservation, polls it with AsyncRequestPoller and, once the job is done, reads the
 * seat's code through getUberCodeForSeat, which callers can also use on its own. Configuration is
 * read synchronously from OfflineCache by getUberConfiguration or fetched from the network by
 * fetchUberConfiguration. Both build their request with getUberConfigurationCall, and the cache
 * lookup uses that request as its key. On both paths a NullableUberConfiguration flagged
 * isZensaDexNull becomes null.
 */
package com.zensadex.consumer.api.async

import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ZensaDexApi.CallType
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.endpoint.PerksEndpoint
import com.zensadex.consumer.api.endpoint.TransportationEndpoint
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.NullableUberConfiguration
import com.zensadex.consumer.api.model.UberCode
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.response.AsyncResponse
import com.zensadex.consumer.api.model.response.EmptyResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse
import retrofit2.Call

internal class UberCodeRepository {
    private val api = ZensaDexApi.instance

    fun reserveUberCode(id: Long, callback: ResultCallback<in UberCode>) {
        val call = api
                .createEndpoint(
                        TransportationEndpoint::class.java,
                        CallType.AUTHENTICATED
                )
                .asyncReserveUberCode(id)

        api.enqueueCall(call, object : ResultCallback<AsyncResponse> {
            override fun onSuccess(httpCode: Int, response: AsyncResponse) {
                // A success response without a UUID throws here instead of reaching onFailure.
                val asyncRequestUuid = response.asyncRequestUuid!!
                // The seat id is carried through polling because the final lookup is by seat, not
                // by the async UUID.
                fetchUberCodeAfterPoll(id, asyncRequestUuid, callback)
            }

            override fun onFailure(error: ZensaDexError) {
                callback.onFailure(error)
            }
        })
    }

    /**
     * Checks to see if the Lane One API has a code available for a given seat.
     */
    fun getUberCodeForSeat(id: Long, callback: ResultCallback<in UberCode>) {
        val uberCodeForSeat = api
                .createEndpoint(
                        PerksEndpoint::class.java,
                        CallType.AUTHENTICATED
                )
                .getUberCodeForSeat(id)

        api.enqueueCall(uberCodeForSeat, callback)
    }

    /**
     * Passes true as the second argument of uberCodeApplied, and the caller's callback receives
     * the UberCode response directly.
     */
    fun applyUberCode(id: Long, callback: ResultCallback<in UberCode>) {
        val call = api
                .createEndpoint(
                        TransportationEndpoint::class.java,
                        CallType.AUTHENTICATED
                )
                .uberCodeApplied(id, true)

        api.enqueueCall(call, callback)
    }

    fun getUberConfigurationCall(
            publicEventId: String): Call<ZensaDexResponse<NullableUberConfiguration>> {
        // This call uses CallType.BASIC, unlike the other calls here. getUberConfiguration builds
        // the same call to get its cache key.
        return api
                .createEndpoint(
                        PerksEndpoint::class.java,
                        CallType.BASIC
                )
                .getUberConfiguration(publicEventId)
    }

    /**
     * Loads Uber configuration data from cache.
     *
     * @param publicEventId Public event id associated with Uber configuration data.
     * @return Uber configuration if exists, otherwise null.
     */
    fun getUberConfiguration(publicEventId: String): UberConfiguration? {
        // Only the built request is used here, and the Call is never executed.
        val uberConfigurationData: NullableUberConfiguration? = OfflineCache
                .get(getUberConfigurationCall(publicEventId).request())
        // A cache miss and a stored isZensaDexNull entry both return null, so callers cannot tell
        // the two apart.
        return if (uberConfigurationData != null && !uberConfigurationData.isZensaDexNull)
            uberConfigurationData.toNonNullableObject()
        else {
            null
        }
    }

    fun fetchUberConfiguration(
            publicEventId: String,
            callback: ResultCallback<in UberConfiguration?>) {

        // The caller's callback takes UberConfiguration? because a null success is possible after
        // conversion.
        api.enqueueCall(
                getUberConfigurationCall(publicEventId),
                UberConfigurationCallback(callback))
    }

    private fun fetchUberCodeAfterPoll(id : Long,
            asyncRequestUuid: String,
            callback: ResultCallback<in UberCode>) {

        AsyncRequestPoller().pollAsyncRequest(
                asyncRequestUuid,
                object : ResultCallback<EmptyResponse> {
                    override fun onSuccess(httpCode: Int, response: EmptyResponse) {
                        // The poll's own result is discarded, and the code is looked up by seat
                        // once the job leaves 202.
                        getUberCodeForSeat(id, callback)
                    }

                    override fun onFailure(error: ZensaDexError) {
                        callback.onFailure(error)
                    }
                })
    }

    /**
     * Adapts the nullable-wrapper response to the caller's UberConfiguration? callback, and
     * failures pass through unchanged.
     */
    internal class UberConfigurationCallback(
            private val callback: ResultCallback<in UberConfiguration?>
    ) : ResultCallback<NullableUberConfiguration> {

        override fun onSuccess(httpCode: Int, response: NullableUberConfiguration) {
            when {
                // An isZensaDexNull response is reported as success with a null value, not as a
                // failure.
                response.isZensaDexNull -> callback.onSuccess(httpCode, null)
                else -> callback.onSuccess(httpCode, response.toNonNullableObject())
            }
        }

        override fun onFailure(error: ZensaDexError) {
            callback.onFailure(error)
        }
    }

    /**
     * The holder's single instance is created on first getInstance call, and lazy's default mode
     * synchronises that access.
     */
    internal companion object {
        private val lazyInstance = lazy { UberCodeRepositoryHolder.instance }

        fun getInstance() = lazyInstance.value
    }

    private object UberCodeRepositoryHolder {
        val instance = UberCodeRepository()
    }
}
