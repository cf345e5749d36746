/*
 * Gives callers the internal AlertFactoryImpl as an AlertFactory for a given context.
 */
package com.zensadex.consumer.util.alerts

import android.content.Context

fun createAlertFactory(context: Context): AlertFactory = AlertFactoryImpl(context)
