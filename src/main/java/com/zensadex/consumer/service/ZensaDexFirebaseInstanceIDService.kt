package com.zensadex.consumer.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.zensadex.consumer.ZensaDexApplication
import io.smooch.core.Smooch

class ZensaDexFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()

        val newToken = FirebaseInstanceId.getInstance().token

        // The token can be null before registration completes; only a real token is saved and
        // handed to Smooch.
        newToken?.let {
            ZensaDexApplication.saveFcmToken(it)
            Smooch.setFirebaseCloudMessagingToken(it)
        }
    }
}
