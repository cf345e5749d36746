/*
 * Applies the packageDetail text colour to a TicketButtonView when it is constructed.
 */
package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.zensadex.consumer.R

/**
 * A [TicketButtonView] in the packaged ticket colour.
 */
class PackagedTicketButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TicketButtonView(context, attrs, defStyleAttr) {

    /**
     * This runs after the TicketButtonView constructor, so this colour replaces any text colour
     * set there.
     */
    init {
        setTextColor(ContextCompat.getColor(context, R.color.packageDetail))
    }
}
