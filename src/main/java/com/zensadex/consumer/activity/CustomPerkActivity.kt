/*
 * Displays a custom perk together with the ticket it belongs to, both passed in as Serializable
 * extras built by newIntent. onCreate reads the perk, loads its image and adds a
 * CustomPerkFragment card to the container. It then reads the ticket summary and fills the ticket,
 * section, row and seat texts.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.CustomPerk
import com.zensadex.consumer.api.model.TicketSummary
import com.zensadex.consumer.fragments.fragmentHelper
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.fragment.CustomPerkFragment

class CustomPerkActivity : ZensaDexActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_perk)
        // The cast assumes newIntent set this extra. If it is missing, getSerializableExtra
        // returns null and the non-null cast throws.
        customPerk = intent.getSerializableExtra(EXTRA_CUSTOM_PERK) as CustomPerk
        findViewById<ImageView>(ViewIds.customPerkImage).setImageFromUrl(customPerk.imageUrl)
        showPerkCard(customPerk)
        ticketSummary = intent.getSerializableExtra(EXTRA_TICKET_SUMMARY) as TicketSummary
        // The string resource takes the ticket number and then the total as its format arguments,
        // so 2 and 4 fill its placeholders in that order.
        findViewById<TextView>(ViewIds.ticketSummaryTicketTextView).text = getString(R.string.ticketSummaryTicketValue, ticketSummary.ticketNumber, ticketSummary.totalTickets)
        findViewById<TextView>(ViewIds.ticketSummarySectionTextView).text = ticketSummary.section
        findViewById<TextView>(ViewIds.ticketSummaryRowTextView).text = ticketSummary.row
        findViewById<TextView>(ViewIds.ticketSummarySeatTextView).text = ticketSummary.seatNumber
    }

    private fun showPerkCard(perk: CustomPerk) {
        val containerId = findViewById<FrameLayout>(ViewIds.perkCardFragmentContainer).id
        card = CustomPerkFragment.newInstance(perk)
        fragmentHelper(this).addFragment(containerId, card)
    }

    /**
     * These lateinit fields are assigned in onCreate. Reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var card: Fragment
    private lateinit var customPerk: CustomPerk
    private lateinit var ticketSummary: TicketSummary

    companion object {
        private const val EXTRA_CUSTOM_PERK = "com.zensadex.consumer.activity.CustomPerkActivity.EXTRA_CUSTOM_PERK"
        private const val EXTRA_TICKET_SUMMARY = "com.zensadex.consumer.activity.CustomPerkActivity.EXTRA_TICKET_SUMMARY"
        /**
         * The extra keys are private to this class, so callers should build intents here for
         * onCreate's reads and casts to match.
         */
        fun newIntent(context: Context, customPerk: CustomPerk, ticketSummary: TicketSummary): Intent {
            val intent = Intent(context, CustomPerkActivity::class.java)
            intent.putExtra(EXTRA_CUSTOM_PERK, customPerk)
            intent.putExtra(EXTRA_TICKET_SUMMARY, ticketSummary)
            return intent
        }
    }
}
