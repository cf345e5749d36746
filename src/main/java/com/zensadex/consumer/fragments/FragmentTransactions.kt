/*
 * Adds or replaces a fragment in a container view, so callers never touch the fragment manager
 * themselves.
 */
package com.zensadex.consumer.fragments

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

interface FragmentTransactions{
    fun addFragment(@IdRes containerViewID:Int, fragment: Fragment)
    fun replaceFragment(@IdRes containerViewID: Int, fragment: Fragment)
}
