/*
 * Clears the pending deep link and unregisters itself once an authed request it observes
 * completes.
 */
package com.zensadex.consumer.activity

import com.zensadex.consumer.api.ActionListener
import com.zensadex.consumer.api.ZensaDexApi

class DeeplinkSessionListener internal constructor(): ActionListener {
    override fun onComplete() {
        DeeplinkHandlingActivity.clearPendingUrl()
        ZensaDexApi.instance.removeAuthedRequestObserver(this)
    }
}
