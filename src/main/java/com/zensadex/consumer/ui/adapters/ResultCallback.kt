/*
 * Delivers a single result of type T to one callback method.
 */
package com.zensadex.consumer.ui.adapters

interface ResultCallback<T> {
    fun onResult(result: T)
}
