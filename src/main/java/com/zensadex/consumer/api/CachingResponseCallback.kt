/*
 * Retrofit callback that stores the data of successful GET responses in OfflineCache, keyed by the
 * request, when that data is Serializable; failed calls are ignored.
 */
package com.zensadex.consumer.api

import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.model.response.ZensaDexResponse
import java.io.Serializable

class CachingResponseCallback<T> : retrofit2.Callback<ZensaDexResponse<T>> {

    override fun onResponse(call: retrofit2.Call<ZensaDexResponse<T>>, response: retrofit2.Response<ZensaDexResponse<T>>) {
        // Caching needs a 2xx status, a body with non-null data and a GET method; any other
        // response is dropped uncached.
        if (response.isSuccessful && response.body()?.data != null && call.request()?.method() == "GET") {
            val obj = response.body()!!.data!!

            // We can only cache serializable returns
            if (obj is Serializable) {
                OfflineCache.put(call.request(), obj)
            }
        }
    }

    override fun onFailure(call: retrofit2.Call<ZensaDexResponse<T>>, t: Throwable) {
    }
}
