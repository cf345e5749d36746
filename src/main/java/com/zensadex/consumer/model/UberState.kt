/*
 * Either carries the Uber configuration to use or marks Uber as unavailable.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.UberConfiguration

sealed class UberState {
    class UberEnabled(val configuration: UberConfiguration) : UberState()
    class UberDisabled : UberState()
}
