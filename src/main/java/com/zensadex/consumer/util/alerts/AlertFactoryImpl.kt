/*
 * Builds AlertDialog.Builder objects tied to one context for error, one-button and two-button
 * prompts. Every overload ends up in okay with a title or in buildConfirmDialog, which sets the
 * shared behaviour: an optional title, dismiss first, then run the callback. The builders are
 * returned unshown, so callers can change them further and must call show themselves.
 */
package com.zensadex.consumer.util.alerts

import android.app.AlertDialog
import android.content.Context
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.util.nullIfBlank

internal class AlertFactoryImpl(private val context: Context): AlertFactory {
    override fun forError(zensaDexError: ZensaDexError): AlertDialog.Builder {
        return AlertDialog.Builder(context).apply {
            setTitle("Error")
            // Each error message becomes its own paragraph, separated by a blank line. If there
            // are no messages or the joined text is blank, nullIfBlank returns null and the
            // generic apology is used.
            setMessage(zensaDexError.messages.joinToString(separator = "\n\n") { it.message }
                    .nullIfBlank()
                    ?: "We're sorry, we're having trouble processing your request. Please wait " +
                            "a few moments and try again.")
            // This button only dismisses the dialog and runs no callback.
            setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss()}
        }
    }

    override fun okay(message: String, onOk: () -> Unit): AlertDialog.Builder {
        return okay(null, message, onOk)
    }

    override fun okay(title: String?, message: String, onOk: () -> Unit): AlertDialog.Builder {
        return AlertDialog.Builder(context).apply {
            // A null title skips setTitle, so the dialog shows only the message.
            title?.let(::setTitle)
            setMessage(message)

            setPositiveButton("Okay") { dialogInterface, _ ->
                dialogInterface.dismiss()
                onOk()
            }
        }
    }

    override fun forContinueCancel(body: String, onContinue: () -> Unit,
                                   onCancel: () -> Unit): AlertDialog.Builder {
        // This dialog has no title and uses the labels Continue and Cancel.
        return buildConfirmDialog(null, body, "Continue", "Cancel", onContinue, onCancel)
    }

    override fun forContinueCancel(title: String, body: String, onContinue: () -> Unit,
                                   onCancel: () -> Unit): AlertDialog.Builder {
        return forContinueCancel(title, body, "Continue", onContinue, onCancel)
    }

    override fun forContinueCancel(title: String, body: String, continueLabel: String,
                                   onContinue: () -> Unit, onCancel: () -> Unit): AlertDialog.Builder {
        return buildConfirmDialog(title, body, continueLabel, "Cancel", onContinue, onCancel)
    }

    override fun forYesNo(title: String, body: String, onYes: () -> Unit,
                          onNo: () -> Unit): AlertDialog.Builder {
        return buildConfirmDialog(title, body, "Yes", "No", onYes, onNo)
    }

    private fun buildConfirmDialog(title: String?, message: String, continueLabel: String,
                                   cancelLabel: String, onContinue: () -> Unit,
                                   onCancel: () -> Unit): AlertDialog.Builder {
        return AlertDialog.Builder(context).apply {
            title?.let(::setTitle)
            setMessage(message)

            // The dialog is dismissed before the callback runs.
            setPositiveButton(continueLabel) { dialogInterface, _ ->
                dialogInterface.dismiss()
                onContinue()
            }
            // Leaving through back or a tap outside closes the dialog without a button press, so
            // onCancel does not run in that case.
            setNegativeButton(cancelLabel) { dialogInterface, _ ->
                dialogInterface.dismiss()
                onCancel()
            }
        }
    }
}
