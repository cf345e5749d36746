package com.zensadex.consumer.backstack

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent

/**
 * Starting activities with a backstack has a lot of boilerplate with handling booleans for
 * if back activities are valid for a page or not.  This class provides a simplified way of encoding
 * these checks along with a way to do things asynchronously.
 */
abstract class BackStackBuilder internal constructor(private val context: Context) {

    /**
     * Override to execute asynchronous backstack calls
     */
    open fun prepareAsync(callback: () -> Unit) {
        callback.invoke()
    }

    /**
     * Override to add custom behavior when creating a stack
     */
    open fun maybeAddNextIntent(
        stackBuilder: TaskStackBuilder,
        context: Context
    ): TaskStackBuilder {
        return stackBuilder
    }

    /**
     * Override to build the intent that is added to the stack together with its parent stack
     */
    abstract fun initialIntent(context: Context): Intent?

    fun navigate() {
        // The stack is built and started only when prepareAsync invokes the callback, so an
        // override that never calls it never navigates.
        prepareAsync {
            TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(initialIntent(context))
                .let {
                    // The builder returned here, not the original one, is the one started.
                    maybeAddNextIntent(it, context)
                }
                .startActivities()
        }
    }
}
