/*
 * Starts the root bottom-navigation screen through the shared backstack flow, passing true to its
 * intent factory.
 */
package com.zensadex.consumer.backstack

import android.content.Context
import android.content.Intent
import com.zensadex.consumer.activity.RootBottomNavActivity

class HomeBackStack(context: Context) :
    BackStackBuilder(context) {

    override fun initialIntent(context: Context): Intent {
        return RootBottomNavActivity.newIntent(context, true)
    }

}
