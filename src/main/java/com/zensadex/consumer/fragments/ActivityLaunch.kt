/*
 * Lets fragments start an activity for a result with a typed RequestCode instead of a raw int.
 */
package com.zensadex.consumer.fragments

import android.content.Intent
import androidx.fragment.app.Fragment

fun Fragment.startActivityForResult(intent: Intent, requestCode: RequestCode){
    return startActivityForResult(intent, requestCode.getRequestCode())
}
