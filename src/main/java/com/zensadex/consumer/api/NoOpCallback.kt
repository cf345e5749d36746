/*
 * Retrofit callback that ignores results, except that any HTTP response, success or error,
 * dismisses the current snackbar.
 */
package com.zensadex.consumer.api

import com.zensadex.consumer.ui.SnackbarHelper

class NoOpCallback<T> : retrofit2.Callback<T> {

    override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
        SnackbarHelper.dismissSnackbar()
    }

    override fun onFailure(call: retrofit2.Call<T>, throwable: Throwable) {
    }
}
