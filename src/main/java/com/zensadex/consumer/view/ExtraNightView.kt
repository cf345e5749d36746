package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.ExtraNight
import com.zensadex.consumer.util.formatInVeryShortDateFormat

/**
 * One extra hotel night of a packaged ticket, shown by its date.
 */
class ExtraNightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_extra_night, this)
    }

    fun bindExtraNight(extraNight: ExtraNight) {
        // Same form as the hotel check-in and check-out dates, e.g. "MAR 5".
        findViewById<TextView>(R.id.extraNightDateText).text =
            extraNight.date.formatInVeryShortDateFormat().uppercase()
    }
}
