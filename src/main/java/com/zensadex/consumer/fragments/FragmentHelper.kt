/*
 * Hands out the FragmentTransactions implementation bound to the given activity.
 */
package com.zensadex.consumer.fragments

import androidx.fragment.app.FragmentActivity

fun fragmentHelper(activity: FragmentActivity):FragmentTransactions{
    return FragmentTransactionsImpl(activity)
}
