package com.zensadex.consumer.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.SiteLink

/**
 * A row showing a site link's title; a tap opens the link in whatever app handles ACTION_VIEW.
 */
open class TicketButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_ticket_button, this)
    }

    fun bind(siteLink: SiteLink, activity: Activity?) {
        findViewById<TextView>(R.id.ticketButtonLabel).text = siteLink.title
        // Without an activity the tap does nothing.
        setOnClickListener {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(siteLink.link)))
        }
    }

    protected fun setTextColor(color: Int) {
        findViewById<TextView>(R.id.ticketButtonLabel).setTextColor(color)
        findViewById<TextView>(R.id.ticketButtonArrow).setTextColor(color)
    }
}
