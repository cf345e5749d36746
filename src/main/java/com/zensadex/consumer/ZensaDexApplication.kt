/*
 * Sets up the application and its SDKs, and holds companion helpers for logout and push-token
 * upload. onCreate first stores appContext, which AppConfig and logout depend on. It then
 * initialises Firebase, Smooch with its own FCM registration turned off, and the Uber SDK, and on
 * Android O or later it creates a notification channel. Push tokens go from registerPushToken or
 * updatePushToken to sendPushToken, and TokenUploadCallback records in SessionManager's
 * deviceTokenNeedsUpload flag whether the upload must be retried.
 */
package com.zensadex.consumer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.SessionManager
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.model.response.EmptyResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse
import com.uber.sdk.android.core.UberSdk
import com.uber.sdk.android.core.auth.AccessTokenManager
import com.uber.sdk.core.client.SessionConfiguration
import io.smooch.core.Settings
import io.smooch.core.Smooch
import io.smooch.core.SmoochCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ZensaDexApplication: androidx.multidex.MultiDexApplication() {
    companion object {
        /**
         * Set only in onCreate and null until then, so any use with !! before that point crashes.
         */
        var appContext: Context? = null
            private set

        /**
         * Clears the session, the Uber token, Smooch, the offline cache and the first-load flag
         * before navigating, so the login screen starts without leftover user data; Smooch logout
         * reports to a callback that ignores the result.
         */
        internal fun logout() {
            SessionManager.instance.clear()
            AccessTokenManager(appContext!!).removeAccessToken()

            Smooch.logout(LogoutCallback)

            OfflineCache.clear()
            // Resets RootBottomNavActivity's first-events-load flag for whoever signs in next.
            RootBottomNavActivity.setFirstEventsLoad(true)

            // Return to login
            val nav = Intent(appContext, LoginActivity::class.java)
            // NEW_TASK is needed because appContext is not an Activity, and CLEAR_TASK removes the
            // existing back stack so Back cannot return to signed-in screens.
            nav.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            appContext!!.startActivity(nav)
        }

        internal fun refreshPushToken() {
            registerPushToken()
        }

        /**
         * While signed out nothing is sent, and no needs-upload flag is set in that case either.
         */
        internal fun updatePushToken(token: String) {
            if (SessionManager.instance.isAuthenticated) {
                sendPushToken(token)
            }
        }

        fun registerPushToken() {
            // The token can be null while Firebase has not issued one yet.
            val token = FirebaseInstanceId.getInstance().token
            if (token != null) {
                sendPushToken(token)
            } else {
                // Mark the token as still needing an upload
                SessionManager.instance.save(
                        deviceTokenNeedsUpload = true)
            }
        }

        /**
         * Only a 2xx response clears deviceTokenNeedsUpload; any HTTP error or network failure
         * sets it back to true.
         */
        private class TokenUploadCallback : Callback<ZensaDexResponse<EmptyResponse>> {
            override fun onResponse(call: Call<ZensaDexResponse<EmptyResponse>>,
                                    response: Response<ZensaDexResponse<EmptyResponse>>) {
                if (response.isSuccessful) {
                    SessionManager.instance.save(
                            deviceTokenNeedsUpload = false)
                } else {
                    SessionManager.instance.save(
                            deviceTokenNeedsUpload = true)
                }
            }

            override fun onFailure(call: Call<ZensaDexResponse<EmptyResponse>>, t: Throwable) {
                SessionManager.instance.save(
                        deviceTokenNeedsUpload = true)
            }
        }

        private fun sendPushToken(token: String) {
            ZensaDexApi.instance.sendUpDeviceToken(token, TokenUploadCallback())
        }

        private object LogoutCallback : SmoochCallback {
            override fun run(response: SmoochCallback.Response) {}
        }
    }

    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext

        FirebaseApp.initializeApp(this)

        // Smooch does not register for FCM itself here; this class sends tokens to ZensaDexApi
        // instead.
        var settings = Settings(AppConfig.smoochAppId)
        settings.setFirebaseCloudMessagingAutoRegistrationEnabled(false)
        Smooch.init(this, settings, SmoochInitCallback())

        // Asks only for the vouchers.redeem scope, with client id and redirect URL from AppConfig,
        // which can be read now because appContext was set above.
        UberSdk.initialize(SessionConfiguration.Builder()
                .setClientId(AppConfig.uberClientId)
                .setRedirectUri(AppConfig.uberRedirectUrl)
                .setCustomScopes(listOf("vouchers.redeem")).build());

        // Notification channels exist only from API 26, so older versions skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createMessageChannel()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createMessageChannel() {
        // High-importance channel with lights and vibration
        val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.default_notification_channel_id)
        val channel = NotificationChannel(channelId, "ZensaDex Messages",
                NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        // Creating a channel whose id already exists makes no new channel, so repeating this on
        // every launch only updates its settings where Android allows.
        mgr.createNotificationChannel(channel)
    }

    private class SmoochInitCallback : SmoochCallback {
        override fun run(response: SmoochCallback.Response?) {
        }
    }
}
