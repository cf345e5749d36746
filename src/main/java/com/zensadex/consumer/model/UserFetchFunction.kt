/*
 * Starts the current user request on the shared API instance; EventFetcher.fetchUser tracks it
 * through a function reference.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.User

internal object UserFetchFunction {
    fun fetchUser(callback : ResultCallback<in User>) {
        ZensaDexApi.instance.getCurrentUser(callback)
    }
}
