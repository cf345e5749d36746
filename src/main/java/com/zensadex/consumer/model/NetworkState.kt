package com.zensadex.consumer.model

/**
 * Model that holds the status of a network operation.
 *
 * @param status The status of the network, one of [NetworkStatus].
 * @param message Optional message to display.
 */
data class NetworkState private constructor(val status: NetworkStatus, val message: String? = null) {

    /**
     * Success and running carry no message, so single shared instances are reused. Each failed
     * state is a new instance with its message.
     */
    companion object {
        val SUCCESS_STATE = NetworkState(NetworkStatus.SUCCESS)
        val RUNNING_STATE = NetworkState(NetworkStatus.RUNNING)

        fun successState(): NetworkState {
            return SUCCESS_STATE
        }

        fun runningState(): NetworkState {
            return RUNNING_STATE
        }

        fun error(message: String?): NetworkState {
            return NetworkState(NetworkStatus.FAILED, message)
        }
    }
}
