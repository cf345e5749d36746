package com.zensadex.consumer.util.alerts

import android.app.AlertDialog
import com.zensadex.consumer.api.model.ZensaDexError

/**
 * Declares dialog builders for errors, one-button notices and two-button confirmations. Each
 * method returns a builder that has not been shown yet, and any callback left out defaults to a
 * no-op. The overloads differ in whether they take a title and a custom continue label.
 */
interface AlertFactory {
    fun forError(zensaDexError: ZensaDexError): AlertDialog.Builder

    fun okay(message: String, onOk: () -> Unit = {}): AlertDialog.Builder

    fun okay(title: String?, message: String, onOk: () -> Unit = {}): AlertDialog.Builder

    fun forContinueCancel(body: String, onContinue: () -> Unit,
                          onCancel: () -> Unit = {}): AlertDialog.Builder

    fun forContinueCancel(title: String, body: String, onContinue: () -> Unit,
                          onCancel: () -> Unit = {}): AlertDialog.Builder

    fun forContinueCancel(title: String, body: String, continueLabel: String,
                                  onContinue: () -> Unit, onCancel: () -> Unit): AlertDialog.Builder

    fun forYesNo(title: String, body: String, onYes: () -> Unit,
                          onNo: () -> Unit = {}): AlertDialog.Builder
}
