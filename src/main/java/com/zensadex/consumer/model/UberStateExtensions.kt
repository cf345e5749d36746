/*
 * Uber is enabled only when the options allow selecting it and a configuration exists; if either
 * is missing, the result is UberDisabled.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration

fun TransportationOptions.uberEnabledState(configuration: UberConfiguration?): UberState =
    if (canSelectUber && configuration != null) {
        UberState.UberEnabled(configuration)
    } else {
        UberState.UberDisabled()
    }
