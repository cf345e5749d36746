/*
 * Builds the task stack for an event's tickets page. prepareAsync first fetches the user's seats
 * and records whether the current user is the transfer receiver. The inherited navigate then
 * starts the tickets pager with its parent stack and, only for a receiver, pushes a screen chosen
 * by the filter type. The receiver flag is state shared between the fetch callback and both intent
 * methods, so those methods must run after the callback sets it.
 */
package com.zensadex.consumer.backstack

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import com.zensadex.consumer.activity.CheckInActivity
import com.zensadex.consumer.activity.EntranceActivity
import com.zensadex.consumer.activity.TicketTransferActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.activity.TransportationActivity
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import com.zensadex.consumer.model.SeatDisplayQuery

class TicketsBackStack(context: Context, private val publicEventId: String, private val filterType: String?, private val desiredTicketsViewFilter: SeatDisplayQuery) :
    BackStackBuilder(context) {

    companion object {

        /**
         * A null event id always returns false; otherwise a null filter or one of the four filter
         * types handled in maybeAddNextIntent returns true, e.g. ("e1", "transport") is true but
         * ("e1", "parking") is false.
         */
        fun shouldAddBackStack(eventId: String?, filterType: String?): Boolean {
            if (eventId == null) {
                return false
            }

            return filterType == null ||
                filterType == "transport" ||
                filterType == "ticket_transfers" ||
                filterType == "preferred_entrance" ||
                filterType == "online_checkin"
        }
    }

    /**
     * Defaults to true, so a failed seat fetch or a seat without a transfer still builds the
     * receiver stack.
     */
    private var currentUserIsReceiver = true
    fun setCurrentUserIsReceiver(value: Boolean) {
        currentUserIsReceiver = value
    }

    override fun initialIntent(context: Context): Intent {
        // The last argument is the inverse of the flag, so it is true only when the fetched
        // transfer marked the user as not the receiver.
        return TicketsPagerActivity.newIntent(context, publicEventId, desiredTicketsViewFilter, !currentUserIsReceiver)
    }

    /**
     * Only when the current user is the transfer receiver, adds the screen matching
     * the filter type on top of the tickets page.
     */
    override fun maybeAddNextIntent(stackBuilder: TaskStackBuilder, context: Context): TaskStackBuilder {
        // A non-receiver stops at the tickets page whatever the filter type.
        if (!currentUserIsReceiver) {
            return stackBuilder
        }

        // A null or unknown filter type leaves the stack unchanged.
        return when (filterType) {
            "transport" -> stackBuilder.addNextIntent(transportationIntent(context))
            "ticket_transfers" -> stackBuilder.addNextIntent(ticketTransferIntent(context))
            "preferred_entrance" -> stackBuilder.addNextIntent(preferredEntranceIntent(context))
            "online_checkin" -> stackBuilder.addNextIntent(onlineCheckInIntent(context))
            else -> stackBuilder
        }
    }

    override fun prepareAsync(callback: () -> Unit) {
        // Loads the user's seats for the event to find out whether the current user is the
        // receiver of the first seat's ticket transfer; the stack is built either way.
        ZensaDexApi.instance.getUserSeatsAsync(
            publicEventId,
            false,
            object : ResultCallback<UsersSeatsResponse> {

                override fun onSuccess(code: Int, obj: UsersSeatsResponse) {
                    // Only the first seat is checked; a null or empty seat list, or a missing
                    // transfer, falls back to true.
                    val seat = obj.userSeats?.firstOrNull()
                    val isReceiver = seat?.ticketTransfer?.currentUserIsReceiver ?: true
                    setCurrentUserIsReceiver(isReceiver)

                    callback.invoke()
                }

                // The flag keeps its current value and navigation still goes ahead.
                override fun onFailure(error: ZensaDexError) {
                    callback.invoke()
                }
            },
        )
    }

    private fun transportationIntent(context: Context): Intent =
        TransportationActivity.createIntent(context, publicEventId, null, desiredTicketsViewFilter)

    private fun ticketTransferIntent(context: Context): Intent =
        TicketTransferActivity.createIntentFromId(context, publicEventId)

    private fun preferredEntranceIntent(context: Context): Intent =
        EntranceActivity.createIntent(context, publicEventId, null)

    private fun onlineCheckInIntent(context: Context): Intent =
        CheckInActivity.createIntentFromPublicId(context, publicEventId)
}
