/*
 * Converts a dp count to pixels using the app's display density.
 */
package com.zensadex.consumer.util

import com.zensadex.consumer.ZensaDexApplication

fun Int.dpToPx(): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and
    // 4.5 plus 0.5 gives 5. appContext must be set before this is called.
    return (this * ZensaDexApplication.appContext!!.resources.displayMetrics.density + 0.5f).toInt()
}
