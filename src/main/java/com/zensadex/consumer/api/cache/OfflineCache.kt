/*
 * Keeps responses and images across app runs in two tiers keyed by a SHA-256 hex digest of the
 * URL. The memory tier holds live objects in an LruCache of 100 entries. The disk tier stores each
 * value as Base64 text in a 10MB DiskLruCache: Java-serialized objects for requests, PNG bytes for
 * bitmaps. Reads check memory first, then decode from disk and copy the result back into memory,
 * so later hits skip decoding. Both kinds of value share one key space and one pair of caches, and
 * clear wipes both.
 */
package com.zensadex.consumer.api.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Base64
import android.util.LruCache
import com.jakewharton.disklrucache.DiskLruCache
import com.zensadex.consumer.ZensaDexApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.Request

object OfflineCache {

    // A memory cache so we don't have to retrieve/decode everything from disk.
    private val memoryCache = LruCache<String, Any>(100)
    private val cacheFile = File(ZensaDexApplication.appContext!!.cacheDir, "com.zensadex.consumer-LongLivedOfflineCache")
    /**
     * Reassigned by reopenDiskCache after the directory is deleted, so every method reads this
     * field instead of holding its own reference.
     */
    private var diskCache = openDiskCache()

    fun put(request: Request, serializableData: Serializable) {
        val key = cacheKey(request.url().url())
        // The memory copy is stored before the disk write, so it stays readable even when the disk
        // write fails below.
        memoryCache.put(key, serializableData)
        try {
            writeToDisk(key, request, serializableData)
        } catch (errno: ErrnoException) {
            if (errno.errno == OsConstants.ENOSPC) {
                // A full disk (ENOSPC) wipes the whole disk cache and starts an empty one rather
                // than failing the caller; any other errno is rethrown.
                reopenDiskCache()
            } else {
                throw errno
            }
        }

    }

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    private fun writeToDisk(key: String, request: Request, serializable: Serializable) {
        val diskEditor = diskCache.edit(key)
        val serializedString = ByteArrayOutputStream().use { byteStream ->
            ObjectOutputStream(byteStream).use {
                it.writeObject(serializable)
                Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT)
            }
        }
        // The object is serialized, then Base64-encoded, so it fits the string value slot; get
        // reverses both steps.
        diskEditor.set(0, serializedString)
        diskEditor.commit()
    }

    operator fun <T> get(request: Request): T? {
        val key = cacheKey(request.url().url())
        val memoryValue = memoryCache.get(key)
        if (memoryValue != null) {
            // The cast is unchecked, so a value of another type only fails where the caller uses
            // it as T.
            return memoryValue as T?
        }
        val snapshot = diskCache.get(key) ?: return null
        val serializedString = snapshot.getString(0) ?: return null
        try {
            val serializedData = Base64.decode(serializedString, Base64.DEFAULT)
            return ObjectInputStream(ByteArrayInputStream(serializedData)).use {
                val value = it.readObject()
                if (value != null) {
                    memoryCache.put(key, value)
                }
                value as T
            }
        } catch (e: InvalidClassException) {
            // cache has changed out from under us
            diskCache.remove(key)
            return null
        } catch (e: EOFException) {
            // cache has changed out from under us
            diskCache.remove(key)
            return null
        }

    }

    fun putBitmap(urlString: String, bitmap: Bitmap) {
        val key = cacheKey(URL(urlString))
        memoryCache.put(key, bitmap)

        val diskEditor = diskCache.edit(key)
        val byteStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 0 does not reduce image fidelity.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteStream)
        diskEditor.set(0, Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT))
        diskEditor.commit()
    }

    fun getBitmap(urlString: String): Bitmap? {
        val url = URL(urlString)
        val key = cacheKey(url)
        // The safe cast skips a non-Bitmap memory value under the same key and falls through to
        // disk.
        val memoryValue = memoryCache.get(key) as? Bitmap
        if (memoryValue != null) {
            return memoryValue
        }
        var result: Bitmap? = null
        val snapshot = diskCache.get(key)
        val serializedString = snapshot?.getString(0)
        if (serializedString != null) {
            val serializedData = Base64.decode(serializedString, Base64.DEFAULT)
            result = BitmapFactory.decodeByteArray(serializedData, 0, serializedData.size)
        }
        if (result != null) {
            memoryCache.put(key, result)
        }
        return result
    }

    fun clear() {
        reopenDiskCache()
        memoryCache.evictAll()
    }

    private fun reopenDiskCache() {
        diskCache.delete()
        diskCache = openDiskCache()
    }

    // Cache keys are the hex SHA-256 digest of the URL, so they are safe file names of fixed length.
    @Throws(NoSuchAlgorithmException::class)
    private fun cacheKey(url: URL): String {
        // A fixed suffix is appended before hashing, so the key differs from a digest of the bare
        // URL string.
        val urlString = "$url" + "2"
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val bytes = messageDigest.digest(urlString.toByteArray())
        val key = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            val b = bytes[i].toInt()
            // Each byte yields two hex characters, high nibble first: byte 0xA5 (-91 as Int) gives
            // (b and 0xf0) shr 4 = 10, so 'a', then b and 0x0f = 5, so '5'. The 32 digest bytes
            // make a 64-character key.
            key.append("0123456789abcdef"[b and 0xf0 shr 4])
            key.append("0123456789abcdef"[b and 0x0f])
        }
        return key.toString()
    }

    private fun openDiskCache(): DiskLruCache {
        // 10MB disk cache, one value per entry.
        return DiskLruCache.open(cacheFile, -1, 1, (10 * 1024 * 1024).toLong())
    }
}
