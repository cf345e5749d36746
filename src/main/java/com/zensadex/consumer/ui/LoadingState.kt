package com.zensadex.consumer.ui

enum class LoadingState {
    LOADING_BLOCKING, LOADING_NON_BLOCKING, NOT_LOADING;

    /**
     * Both loading variants count as loading; only NOT_LOADING does not.
     */
    fun isLoading(): Boolean {
        return this != NOT_LOADING
    }
}
