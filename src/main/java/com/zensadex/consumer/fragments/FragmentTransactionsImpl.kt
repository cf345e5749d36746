/*
 * Performs add and replace on the activity's support fragment manager. Each call opens its own
 * transaction, applies one operation and commits it straight away, so operations are never batched
 * together.
 */
package com.zensadex.consumer.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

internal class FragmentTransactionsImpl(private val activity:FragmentActivity) : FragmentTransactions{

    override fun addFragment(containerViewID: Int, fragment: Fragment){
        return performTransaction{transaction -> transaction.add(containerViewID, fragment)}
    }

    override fun replaceFragment(containerViewID: Int, fragment: Fragment){
        return performTransaction{transaction -> transaction.replace(containerViewID, fragment)}
    }

    // Opens a transaction, lets the caller fill it and commits it
    private fun performTransaction(action: (FragmentTransaction) -> Unit){
        val transaction = activity.supportFragmentManager.beginTransaction()

        action.invoke(transaction)

        // commit() runs the transaction asynchronously and throws if the activity has already
        // saved its state.
        transaction.commit()
    }
}
