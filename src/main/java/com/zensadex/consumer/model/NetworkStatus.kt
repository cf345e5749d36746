package com.zensadex.consumer.model

/** Indicates if the network is currently loading, has successful loaded, or has failed. */
enum class NetworkStatus {
    /**
     * Only FAILED states carry a message in NetworkState.
     */
    RUNNING, SUCCESS, FAILED
}
