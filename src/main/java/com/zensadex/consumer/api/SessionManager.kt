/*
 * Process-wide holder of the signed-in user's email, auth token and its expiry, session token and
 * a device-token-upload flag, persisted in the default SharedPreferences. Fields are read from
 * preferences at construction and re-read after each save, so the in-memory values follow what was
 * written. isAuthenticated needs all four credentials present and the expiry not yet within three
 * days.
 */
package com.zensadex.consumer.api

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zensadex.consumer.ZensaDexApplication
import java.util.Calendar
import java.util.Date

class SessionManager {

    companion object {
        /**
         * The singleton is created on first access, which needs ZensaDexApplication.appContext to
         * be set by then.
         */
        private val instanceLazy: Lazy<SessionManager> = lazy { InstanceHolder.get() }
        val instance: SessionManager by instanceLazy
    }

    private object InstanceHolder {
        private val instance = SessionManager()
        fun get(): SessionManager {
            return instance
        }
    }

    private val emailKey = "user_email"
    private val authTokenKey = "authentication_token"
    private val authTokenExpirationKey = "authentication_token_expiration"
    private val sessionTokenKey = "session_token"
    private val deviceTokenNeedsUploadKey = "device_token_needs_upload"

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ZensaDexApplication.appContext)

    var email: String? = null
        private set
    var authToken: String? = null
        private set
    private var expirationDate: Date? = null
    var sessionToken: String? = null
        private set
    var deviceTokenNeedsUpload: Boolean = false
        private set

    init {
        load()
    }

    /**
     * Each argument defaults to the current value, so a caller can change one field, e.g.
     * save(deviceTokenNeedsUpload = true), and keep the rest.
     */
    fun save(
        email: String? = this.email,
        authToken: String? = this.authToken,
        expirationDate: Date? = this.expirationDate,
        sessionToken: String? = this.sessionToken,
        deviceTokenNeedsUpload: Boolean = this.deviceTokenNeedsUpload) {

        preferences.edit().apply {
            putString(emailKey, email)
            putString(authTokenKey, authToken)

            // A null expiry removes the key, because a Long preference cannot hold null; load()
            // uses the key's presence to restore null.
            if (expirationDate != null) {
                putLong(authTokenExpirationKey, expirationDate.time)
            } else {
                remove(authTokenExpirationKey)
            }

            putString(sessionTokenKey, sessionToken)
            putBoolean(deviceTokenNeedsUploadKey, deviceTokenNeedsUpload)
            // apply() writes to disk later but updates the in-memory preferences at once, so the
            // load() below reads the new values.
            apply()
        }

        load()
    }

    fun clear() {
        // deviceTokenNeedsUpload keeps its current value, since only four arguments are passed.
        save(null, null, null, null)
    }

    val isAuthenticated: Boolean
        get() = hasCredentials() && !isExpired

    private fun load() {
        email = preferences.getString(emailKey, null)
        authToken = preferences.getString(authTokenKey, null)

        expirationDate = if (preferences.contains(authTokenExpirationKey)) {
            val realExpirationDate = preferences.getLong(authTokenExpirationKey, 0)
            Date(realExpirationDate)

        } else {
            null
        }

        sessionToken = preferences.getString(sessionTokenKey, null)
        deviceTokenNeedsUpload = preferences.getBoolean(deviceTokenNeedsUploadKey, false)
    }

    private fun hasCredentials(): Boolean {
        return authToken != null && expirationDate != null && sessionToken != null && email != null
    }

    private val isExpired: Boolean
        get() = expirationDate?.let {
            // The session counts as expired from three days before the stored expiry; e.g. an
            // expiry on the 10th is treated as expired from the same time on the 7th. A null
            // expiry gives false here, but hasCredentials already fails in that case.
            val minDate = Calendar.getInstance().apply {
                time = it
                add(Calendar.DAY_OF_MONTH, -3)
            }.time

            Date().after(minDate)
        } ?: false

}
