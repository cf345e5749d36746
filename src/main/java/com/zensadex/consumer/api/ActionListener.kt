/*
 * Listener interface with a single no-argument onComplete method and no result.
 */
package com.zensadex.consumer.api

interface ActionListener {

    fun onComplete()

}
