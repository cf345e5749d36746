/*
 * Shows a screen for transferring one event seat to another person by email. Callers start it with
 * an intent from the companion, which stores either an event and a seat or just a public event id
 * as one serialized extra. In the id case a loader fetches the event and the user's seat before
 * the screen is bound. The transfer button stays disabled until the email field has text, then a
 * confirmation dialog leads to the API call. On success the seat and the API response go back to
 * the caller as the activity result; on failure an error alert is shown and the screen stays open.
 */
package com.zensadex.consumer.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.response.CreatePendingTicketTransferResponse
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.util.formatInDateAtTimeFormat
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.model.EventFetcher
import com.zensadex.consumer.ui.SnackbarHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable

class TicketTransferActivity : ZensaDexActivity() {

    companion object {
        /**
         * Extra keys under which the transferred seat and the API response are put in the result
         * intent; the private setters let callers read these keys but not change them.
         */
        var seatExtraKey = "com.zensadex.consumer.activity.TicketTransferActivity.EXTRA_SEAT"
            private set
        var responseExtraKey = "com.zensadex.consumer.activity.TicketTransferActivity.CREATE_PENDING_TICKET_TRANSFER_RESPONSE"
            private set

        /**
         * For callers that already hold the event and seat, so the screen is bound straight away
         * in onCreate with no fetching.
         */
        fun createIntent(context: Context, event: Event, seat: UserSeat): Intent {
            return buildIntent(context, TransferBundleData.EventSeatData(event, seat))
        }

        /**
         * For callers that only have the id; onCreate then fetches the event and the user's seat
         * before anything is shown.
         */
        fun createIntentFromId(context: Context, publicEventId: String): Intent {
            return buildIntent(context, TransferBundleData.PublicEventData(publicEventId))
        }

        /**
         * Both factories write the data under one extra key, so onCreate can restore either case
         * with TransferBundle(intent).
         */
        private fun buildIntent(context: Context, data: TransferBundleData): Intent {
            return Intent(context, TicketTransferActivity::class.java).apply {
                TransferBundle.create(data).addToIntent(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_transfer)


        // Precondition: the intent must come from createIntent or createIntentFromId, since an
        // intent with no extras fails the !! and any other extras fail the cast in TransferBundle.
        val transferBundle = TransferBundle(intent)
            // The when needs no else branch because TransferBundleData is sealed with exactly
            // these two subclasses.
            when (val data = transferBundle.data) {
                is TransferBundleData.PublicEventData -> {
                    // setUpScreen runs later from the loader's completion callback, so until then
                    // the views hold no data and have no listeners.
                    TicketTransferActivity.TransferDataLoader().load(this, data.publicEventId)
                }

                is TransferBundleData.EventSeatData -> {
                    setUpScreen(data.event, data.seat)
                }
            }
    }

    private fun setUpScreen(event: Event, seat: UserSeat) {
        bindEvent(event)
        bindSeat(seat)

        val cancelView = findViewById<TextView>(R.id.cancelButton)
        cancelView.setOnClickListener { finish() }

        findViewById<Button>(R.id.transferTicketButton).setOnClickListener {
            showConfirmDialog(event, seat)
        }
        // The button starts disabled and is turned on only by the text watcher below.
        findViewById<Button>(R.id.transferTicketButton).isEnabled = false

        val emailTextView = findViewById<EditText>(R.id.transfereeEmailText)
        emailTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text enables the button; the text is not checked as an email
                // address here.
                if (s.isNullOrEmpty()) {
                    disableTransferButton()
                } else {
                    enableTransferButton()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * The snackbar finishes the activity when it is dismissed for any reason, so it is used only
     * for load errors, where the screen cannot be bound.
     */
    private fun showSnackbar(message: String) {
        val snackView = findViewById<View>(android.R.id.content)
        SnackbarHelper.createSnackbar(snackView, message).apply {
            addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    this@TicketTransferActivity.finish()
                }
            })
            show()
        }
    }

    /**
     * Besides isEnabled, the background and text colour are swapped by hand; enableTransferButton
     * must set the matching pair back.
     */
    private fun disableTransferButton() {
        val transferButton = findViewById<Button>(R.id.transferTicketButton)
        transferButton.isEnabled = false

        findViewById<Button>(R.id.transferTicketButton).setBackgroundResource(R.drawable.action_button_disabled_background)
        ContextCompat.getColor(
            this,
            R.color.actionButtonDisabledTextColor
        ).also {
            findViewById<Button>(R.id.transferTicketButton).setTextColor(it)
        }
    }

    private fun enableTransferButton() {
        val transferButton = findViewById<Button>(R.id.transferTicketButton)
        transferButton.isEnabled = true

        findViewById<Button>(R.id.transferTicketButton).setBackgroundResource(R.drawable.action_button_background)
        ContextCompat.getColor(
            this,
            R.color.actionButtonTextColor
        ).also {
            findViewById<Button>(R.id.transferTicketButton).setTextColor(it)
        }
    }

    private fun bindSeat(seat: UserSeat) {
        findViewById<TextView>(R.id.sectionLabel).text = seat.section
        findViewById<TextView>(R.id.rowLabel).text = seat.row
        findViewById<TextView>(R.id.seatNumberLabel).text = seat.seatNumber
    }

    private fun bindEvent(event: Event) {
        findViewById<CircleImageView>(R.id.eventImage).setImageFromUrl(
            event.thumbnailImageUrl,
            true
        )
        findViewById<TextView>(R.id.artistNameLabel).text = event.artistSummary.name
        // The start time is formatted in the event's own time zone rather than the device's.
        findViewById<TextView>(R.id.eventTimeLabel).text =
            event.startsAt.formatInDateAtTimeFormat(event.timezone())

        findViewById<TextView>(R.id.venueNameLabel).text = event.venueSummary.name
    }

    /**
     * Stateless, so one shared instance serves every Cancel button.
     */
    private class DismissListener : DialogInterface.OnClickListener {
        companion object {
            val instance = DismissListener()
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private fun showConfirmDialog(event: Event, seat: UserSeat) {
        val emailToField = findViewById<EditText>(R.id.transfereeEmailText)
        // The email is read when the button is pressed, so the address shown in the dialog is the
        // same string that gets sent.
        val emailTo = emailToField.text.toString()

        AlertDialog.Builder(this)
            .setTitle("Verify Ticket Transfer")
            .setMessage("to $emailTo")
            .setPositiveButton("Continue") { _, _ ->
                sendTransferRequest(event, seat, emailTo)
            }
            .setNegativeButton("Cancel", DismissListener.instance)
            .show()
    }

    private fun sendTransferRequest(event: Event, seat: UserSeat, emailTo: String) {
        ZensaDexApi.instance.createPendingTicketTransfer(
            event.publicIdentifier,
            seat.id,
            emailTo,
            object : ResultCallback<CreatePendingTicketTransferResponse> {
                override fun onSuccess(code: Int, response: CreatePendingTicketTransferResponse) {
                    val result = Intent()
                    result.putExtra(seatExtraKey, seat)
                    result.putExtra(responseExtraKey, response)
                    // The caller receives RESULT_OK with the seat and the response under the
                    // companion's keys, then this screen closes.
                    setResult(RESULT_OK, result)
                    finish()
                }

                override fun onFailure(error: ZensaDexError) {
                    // The activity stays open with the button still enabled, so the user can
                    // confirm again.
                    createAlertFactory(this@TicketTransferActivity).forError(error).show()
                }
            })
    }

    // Fetches the event and the user's seat, then sets up the screen or reports the first error
    private class TransferDataLoader {
        /**
         * Starts the event and seat fetches independently; each success callback stores its value
         * in a lateinit field, and whenAllFetched joins them.
         */
        fun load(activity: TicketTransferActivity, publicEventId: String) {
            val eventFetcher = EventFetcher(publicEventId)
            eventFetcher.fetchEvent(object : ResultCallback<Event> {
                override fun onSuccess(code: Int, event: Event) {
                    this@TransferDataLoader.event = event
                }
            })

            eventFetcher.fetchUserSeat(null, object : ResultCallback<UserSeat?> {
                override fun onSuccess(code: Int, seat: UserSeat?) {
                    if (seat == null) {
                        // A user with no seat for this event is rejected here instead of storing
                        // null.
                        throw IllegalArgumentException("no seats found")
                    }
                    this@TransferDataLoader.seat = seat
                }

            })

            // The code treats an empty error list as success and reads both lateinit fields, which
            // throw if either was never assigned.
            eventFetcher.whenAllFetched {
                if (it.isEmpty()) {
                    activity.setUpScreen(event, seat)
                } else {
                    // Only the first error's first message is shown, and dismissing that snackbar
                    // finishes the activity.
                    val message = it.first().firstMessage
                    activity.showSnackbar(message)
                }
            }
        }

        /**
         * Filled by the fetch callbacks and read only in the whenAllFetched callback.
         */
        private lateinit var event: Event
        private lateinit var seat: UserSeat
    }

    /**
     * Serializable so either case fits in a Bundle; the Event and UserSeat it carries must also
     * serialize when the intent is parcelled.
     */
    private sealed class TransferBundleData : Serializable {
        class PublicEventData(val publicEventId: String) : TransferBundleData()
        class EventSeatData(val event: Event, val seat: UserSeat) : TransferBundleData()
    }

    /**
     * Wraps a Bundle holding one serialized TransferBundleData under a fixed key; create writes
     * the entry and the Bundle constructor reads it back.
     */
    private class TransferBundle {
        companion object {
            fun create(data: TransferBundleData): TransferBundle {
                val bundle = Bundle()
                bundle.putSerializable("com.zensadex.consumer.activity.TicketTransferActivity.DATA_EXTRA", data)
                return TransferBundle(bundle)
            }
        }

        private val bundle: Bundle

        val data: TransferBundleData

        constructor(intent: Intent) : this(intent.extras!!)

        constructor(bundle: Bundle) {
            this.bundle = bundle

            // A missing entry or a value of another type makes this cast throw, so construction
            // fails for bundles not made by create.
            data = bundle.getSerializable("com.zensadex.consumer.activity.TicketTransferActivity.DATA_EXTRA") as TransferBundleData
        }

        fun addToIntent(intent: Intent) {
            // Copies every entry of the wrapped bundle into the intent, including the data key.
            intent.putExtras(bundle)
        }
    }
}
