/*
 * Tests the offline cache: a successful call is stored under its request URL, and an entry that no
 * longer deserializes reads as a miss.
 */
package com.zensadex.consumer

import android.util.LruCache
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.EventsWithUsersSeatsResponse
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.Serializable

class OfflineCacheTest : AppTest() {
    /** Cached before the app changed: it no longer reads back. */
    class Stale : Serializable {
        /**
         * Java serialization calls this private readObject while reading, so a stored instance can
         * never come back.
         */
        private fun readObject(input: ObjectInputStream): Unit = throw InvalidClassException("changed since cached")
    }

    @Test
    fun successfulGetIsCachedUnderItsUrl() {
        // This account has no events, so the stored answer is an empty list.
        signIn("newcomer@example.com", "password3")
        var done = false
        ZensaDexApi.instance.getEventsWithUsersSeatsAsync(false, null, object : ResultCallback<EventsWithUsersSeatsResponse> {
            override fun onSuccess(code: Int, data: EventsWithUsersSeatsResponse) { done = true }
            override fun onFailure(error: ZensaDexError) { done = true }
        })
        waitUntil("the past events") { done }
        // The sync call with the same arguments gets the stored empty list; a different second
        // argument makes a different URL and finds nothing.
        assertEquals(emptyList<Any>(), ZensaDexApi.instance.getEventsWithUsersSeatsSync(false, null)!!.eventsWithUsersSeats)
        assertNull(ZensaDexApi.instance.getEventsWithUsersSeatsSync(false, 5))
    }

    @Test
    fun staleEntryIsReadAsAMiss() {
        val request = Request.Builder().url("http://127.0.0.1:18080/consumer_mobile_api/current_user").build()
        OfflineCache.put(request, Stale())
        // As after a restart: the memory copy is gone, the disk copy is read.
        (OfflineCache::class.java.getDeclaredField("memoryCache").apply { isAccessible = true }.get(OfflineCache) as LruCache<*, *>).evictAll()
        // The entry can only come from disk now, and the failed read gives null rather than an
        // exception.
        assertNull(OfflineCache.get<Any>(request))
    }
}
