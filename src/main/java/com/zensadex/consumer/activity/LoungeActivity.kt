/*
 * Shows one lounge together with the seat details of a ticket. createIntent stores the Lounge and
 * TicketSummary as serializable extras under private keys, and onCreate reads them back with the
 * same keys. It then loads the lounge image, adds a LoungeFragment for the lounge into
 * perkCardFragmentContainer, and fills in the ticket, section, row and seat text. Both extras must
 * be present, since the activity expects the intent that createIntent builds.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.Lounge
import com.zensadex.consumer.api.model.TicketSummary
import com.zensadex.consumer.fragment.LoungeFragment
import com.zensadex.consumer.fragments.fragmentHelper
import com.zensadex.consumer.util.setImageFromUrl
import kotlinx.android.synthetic.main.activity_lounge.*

class LoungeActivity : ZensaDexActivity() {
    private lateinit var lounge: Lounge
    private lateinit var ticketSummary: TicketSummary

    private lateinit var card: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lounge)

        // The cast to a non-null Lounge throws if the extra is absent, so this screen must be
        // opened through createIntent.
        lounge = intent.getSerializableExtra(EXTRA_LOUNGE) as Lounge
        loungeImage.setImageFromUrl(lounge.loungeImageUrl)

        setupPerkCard(lounge)

        ticketSummary = intent.getSerializableExtra(EXTRA_TICKET_SUMMARY) as TicketSummary

        // The format string receives ticketNumber and totalTickets in that order.
        ticketSummaryTicketTextView.text = getString(R.string.ticketSummaryTicketValue, ticketSummary.ticketNumber, ticketSummary.totalTickets)
        ticketSummarySectionTextView.text = ticketSummary.section
        ticketSummaryRowTextView.text = ticketSummary.row
        ticketSummarySeatTextView.text = ticketSummary.seatNumber
    }

    private fun setupPerkCard(lounge: Lounge) {
        // The fragment goes into the container's view id, which must already exist, so this runs
        // after setContentView.
        val targetId = perkCardFragmentContainer.id
        card = LoungeFragment.newInstance(lounge)

        fragmentHelper(this).addFragment(targetId, card)
    }

    companion object {
        /**
         * These keys only need to agree between createIntent and onCreate, which share them.
         */
        private const val EXTRA_LOUNGE = "com.zensadex.consumer.activity.LoungeActivity.EXTRA_LOUNGE"
        private const val EXTRA_TICKET_SUMMARY = "com.zensadex.consumer.activity.LoungeActivity.EXTRA_TICKET_SUMMARY"

        fun createIntent(context: Context, lounge: Lounge, ticketSummary: TicketSummary): Intent {
            val intent = Intent(context, LoungeActivity::class.java)

            intent.putExtra(EXTRA_LOUNGE, lounge)
            intent.putExtra(EXTRA_TICKET_SUMMARY, ticketSummary)

            return intent
        }
    }
}
