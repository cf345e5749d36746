/*
 * Reserves a parking pass through an asynchronous server job and delivers the resulting
 * ParkingPass to the caller. reserveParkingPass starts the job and receives an async request UUID.
 * AsyncRequestPoller waits until the job leaves the 202 state, fetchReservedParkingPass reads the
 * job's outcome to learn the pass id, and getParkingPassById loads the pass itself. At each step a
 * failure goes straight to the original callback and stops the chain. ParkingPassCallback reaches
 * the last step through the shared instance from getInstance.
 */
package com.zensadex.consumer.api.async

import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ZensaDexApi.CallType
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.endpoint.PerksEndpoint
import com.zensadex.consumer.api.endpoint.TransportationEndpoint
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.ParkingPass
import com.zensadex.consumer.api.model.response.AsyncReserveParkingPassResponse
import com.zensadex.consumer.api.model.response.AsyncResponse
import com.zensadex.consumer.api.model.response.EmptyResponse

internal class ParkingPassRepository {
    private val api = ZensaDexApi.instance

    fun reserveParkingPass(id: Long, callback: ResultCallback<in ParkingPass>) {
        val call = api
                .createEndpoint(
                        TransportationEndpoint::class.java,
                        CallType.AUTHENTICATED
                )
                .asyncReserveParking(id)

        api.enqueueCall(call, object : ResultCallback<AsyncResponse> {
            override fun onSuccess(httpCode: Int, response: AsyncResponse) {
                // A success response without a UUID throws a NullPointerException here instead of
                // reaching onFailure.
                val asyncRequestUuid = response.asyncRequestUuid!!
                requestParkingPassResult(asyncRequestUuid, callback)
            }

            override fun onFailure(error: ZensaDexError) {
                callback.onFailure(error)
            }
        })
    }

    /**
     * The id comes from the reservation outcome. The caller's callback is enqueued directly, so it
     * receives the ParkingPass response with no further handling.
     */
    private fun getParkingPassById(id: Long, callback: ResultCallback<in ParkingPass>) {
        val call = api
                .createEndpoint(
                        PerksEndpoint::class.java,
                        CallType.AUTHENTICATED)
                .getParkingPass(id)

        api.enqueueCall(call, callback)
    }

    private fun requestParkingPassResult(
            asyncRequestUuid: String,
            callback: ResultCallback<in ParkingPass>) {

        AsyncRequestPoller().pollAsyncRequest(
                asyncRequestUuid,
                object : ResultCallback<EmptyResponse> {
                    // The poll's final httpCode and body are ignored. Any non-202 success counts
                    // as the job being finished.
                    override fun onSuccess(httpCode: Int, response: EmptyResponse) {
                        fetchReservedParkingPass(asyncRequestUuid, ParkingPassCallback(callback))
                    }

                    override fun onFailure(error: ZensaDexError) {
                        callback.onFailure(error)
                    }
                })
    }

    private fun fetchReservedParkingPass(
            asyncRequestUuid: String,
            callback: ParkingPassCallback) {

        val call = api
                .createEndpoint(
                        PerksEndpoint::class.java,
                        CallType.AUTHENTICATED
                )
                .getAsyncReserveParkingPassResponse(asyncRequestUuid)

        api.enqueueCall(call, callback)
    }

    /**
     * Turns the reservation outcome into a pass lookup by taking parkingPassId from it, so the
     * caller receives a ParkingPass rather than the intermediate response. As a nested rather than
     * inner class it has no outer instance, and it reaches the private getParkingPassById through
     * getInstance.
     */
    class ParkingPassCallback(
            private val callback: ResultCallback<in ParkingPass>) :
            ResultCallback<AsyncReserveParkingPassResponse> {

        override fun onSuccess(httpCode: Int, response: AsyncReserveParkingPassResponse) {
            getInstance().getParkingPassById(response.parkingPassId, callback)
        }

        override fun onFailure(error: ZensaDexError) {
            callback.onFailure(error)
        }
    }

    /**
     * The holder's single repository is created on first getInstance call, and lazy's default mode
     * synchronises that first access.
     */
    internal companion object {
        private val lazyInstance = lazy { ParkingPassRepositoryHolder.instance }

        fun getInstance() = lazyInstance.value
    }

    private object ParkingPassRepositoryHolder {
        val instance = ParkingPassRepository()
    }
}
