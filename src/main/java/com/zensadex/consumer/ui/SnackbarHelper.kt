/*
 * Builds red snackbars for errors and for lost connectivity, tracking only the no-internet one in
 * a single process-wide field. Creating a new no-internet snackbar dismisses the tracked one
 * first, so at most one is tracked at a time.
 */
package com.zensadex.consumer.ui

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.zensadex.consumer.api.model.ZensaDexError

class SnackbarHelper {
    companion object {
        /**
         * Shared by every caller because it lives in the companion object.
         */
        private var currentSnackbar: Snackbar? = null

        fun dismissSnackbar() {
            currentSnackbar?.dismiss()
            currentSnackbar = null
        }

        fun showNoInternetSnackbar(view: View) {
            // Shows only when a snackbar is already tracked, replacing it; with nothing tracked
            // this does nothing.
            if (hasCurrentSnackbar()) {
                createNoInternetSnackbar(view).show()
            }
        }

        private fun hasCurrentSnackbar(): Boolean {
            return currentSnackbar != null
        }

        private fun createNoInternetSnackbar(view: View): Snackbar {
            currentSnackbar?.dismiss()
            // Indefinite, so it stays until dismissSnackbar or a replacement dismisses it.
            val noInternet = Snackbar.make(view, "No internet connection detected.", Snackbar.LENGTH_INDEFINITE)
            noInternet.view.setBackgroundColor(Color.RED)
            currentSnackbar = noInternet
            return noInternet
        }

        /**
         * Not tracked, so dismissSnackbar will not close it.
         */
        fun createSnackbar(view: View, msg: CharSequence): Snackbar {
            val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(Color.RED)
            return snackbar
        }

        /**
         * A null response code takes the no-internet path; the snackbar is returned unshown, so
         * the caller must call show.
         */
        fun createErrorSnackbar(fragmentView: View, error: ZensaDexError) : Snackbar {
            return if (error.httpResponseCode == null) {
                // This error is due to no internet connection
                createNoInternetSnackbar(fragmentView)
            } else {
                createSnackbar(fragmentView, error.firstMessage)
            }
        }
    }

}
