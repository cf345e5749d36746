// Stands in for the code the Kotlin Android Extensions plugin generated for layout activity_lounge.
package kotlinx.android.synthetic.main.activity_lounge

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zensadex.consumer.R

/**
 * Every read repeats findViewById in this stub, unlike the plugin, which caches found views for
 * each activity.
 */
val Activity.loungeImage: ImageView get() = findViewById(R.id.loungeImage)
val Activity.perkCardFragmentContainer: FrameLayout get() = findViewById(R.id.perkCardFragmentContainer)
val Activity.ticketSummaryTicketTextView: TextView get() = findViewById(R.id.ticketSummaryTicketTextView)
val Activity.ticketSummarySectionTextView: TextView get() = findViewById(R.id.ticketSummarySectionTextView)
val Activity.ticketSummaryRowTextView: TextView get() = findViewById(R.id.ticketSummaryRowTextView)
val Activity.ticketSummarySeatTextView: TextView get() = findViewById(R.id.ticketSummarySeatTextView)
