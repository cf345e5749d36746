/*
 * Shows an event's details and the user's seats for it, and lets the user check in online. The
 * intent carries either a full event with a user id or only a public event id; in the second case
 * the user and event are fetched first and then bound, while the seat list loads alongside.
 * Tapping check-in asks the event's availability URL, and once check-in has started it sends an
 * analytics record to a Kinesis stream and then keeps reloading the seats until every eligible
 * seat is checked in. The delayed reloads are queued on pollHandler, which onDestroy clears.
 * Intents must come from the companion's factory methods, because onCreate requires the serialized
 * data extra they write.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.amazonaws.services.kinesis.model.PutRecordResult
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.R
import com.zensadex.consumer.api.KinesisSender
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.OnlineCheckInAvailability
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import com.zensadex.consumer.util.formatInLongDateTimeFormat
import com.zensadex.consumer.util.formatTimeInLongFormat
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.model.AnalyticsEvent
import com.zensadex.consumer.model.EventFetcher
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.ui.adapters.CheckInSeatAdapter
import kotlinx.android.synthetic.main.activity_check_in.*
import java.io.Serializable
import java.util.Calendar

class CheckInActivity : ZensaDexActivity() {

    /**
     * Built from the launching intent in onCreate; its data decides whether the event is already
     * known or must be fetched.
     */
    private lateinit var checkInBundle: CheckInBundle
    private lateinit var checkInSeatAdapter: CheckInSeatAdapter
    /**
     * Created without an explicit looper, so it posts to the thread that builds the activity; it
     * holds only the queued poll callbacks, so onDestroy can remove them all with one call.
     */
    private val pollHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        // Neither section is shown until seats arrive and applySeats picks one.
        hideCheckInSections()

        checkInBundle = CheckInBundle(intent)
        // Both branches yield the public identifier for the seat request; in the public-id branch
        // binding happens later in a callback, so the header may fill in after the seats.
        val publicIdentifier = when (val data = checkInBundle.data) {
            is CheckInBundleData.EventBundleData -> {
                bindEvent(data.userId, data.event)
                data.event.publicIdentifier
            }
            is CheckInBundleData.PublicEventIdBundleData -> {
                val eventLoader = CheckInLoader()
                eventLoader.loadAndBindEvent(this, data.publicEventId)
                data.publicEventId
            }
        }

        // Starts empty; applySeats replaces its list and ticket map on each load.
        checkInSeatAdapter = CheckInSeatAdapter(mutableListOf())
        checkInSeatList.adapter = checkInSeatAdapter

        loadUserSeats(publicEventId = publicIdentifier)
    }

    override fun onDestroy() {
        // Polling ends with the screen.
        pollHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A one-shot load of the seats; a failure shows the error dialog, whose button closes the
     * screen.
     */
    private fun loadUserSeats(publicEventId: String) {
        loadingSeatsTextView.visibility = View.VISIBLE

        ZensaDexApi.instance.getUserSeatsAsync(publicEventId, true, object : ResultCallback<UsersSeatsResponse> {
            override fun onSuccess(status: Int, response: UsersSeatsResponse) {
                handleSeats(status, response)
            }

            fun handleSeats(status: Int, response: UsersSeatsResponse) {
                // The response can arrive after the user has left, so views are not touched then.
                if (isFinishing) return

                loadingSeatsTextView.visibility = View.GONE

                val userSeats = response.userSeats
                // A null seat list leaves both sections hidden and no rows shown.
                if (userSeats != null) {
                    applySeats(userSeats)
                }
            }

            override fun onFailure(error: ZensaDexError) {
                if (isFinishing) return

                showErrorDialog()
            }
        })
    }

    /**
     * Ticket numbers follow the order the server sent, and are assigned before sorting. Example:
     * seats with ids 30 then 10 get tickets "1" and "2"; the list is shown as 10, 30, so the rows
     * read "2" and then "1".
     */
    private fun applySeats(userSeats: List<UserSeat>) {
        val ticketNumbersBySeatId = HashMap<Long, String>()
        userSeats.forEachIndexed { index, userSeat ->
            ticketNumbersBySeatId.put(userSeat.id, (index+1).toString())
        }

        val sortedUserSeats = userSeats.sortedWith(Comparator { first, second -> compareValues(first.id, second.id) })
        checkInSeatAdapter.userSeats = sortedUserSeats
        checkInSeatAdapter.seatIdToTicketNumberMap = ticketNumbersBySeatId
        checkInSeatAdapter.notifyDataSetChanged()

        // An empty seat list counts as fully checked in, since none finds no pending seat.
        if (areAllSeatsCheckedIn(userSeats)) {
            showCheckedInSection()
        } else {
            showNotCheckedInSection()
        }
    }

    private fun areAllSeatsCheckedIn(userSeats: List<UserSeat>): Boolean {
        // A seat is pending only if it is eligible and has no online check-in. Example: one
        // eligible seat without a check-in and one ineligible seat without one gives false,
        // because of the first.
        return userSeats.none { it.onlineCheckIn == null && it.eligibleForOnlineCheckIn }
    }

    private fun showNotCheckedInSection() {
        notCheckedInSection.visibility = View.VISIBLE
        checkedInSection.visibility = View.GONE
    }

    private fun showCheckedInSection() {
        checkedInSection.visibility = View.VISIBLE
        notCheckedInSection.visibility = View.GONE
    }

    private fun hideCheckInSections() {
        checkedInSection.visibility = View.GONE
        notCheckedInSection.visibility = View.GONE
    }

    /**
     * Fills the header and wires the check-in button; without an online check-in configuration the
     * button gets no click listener.
     */
    private fun bindEvent(userId: Int, event: Event) {
        eventArtistName.text = event.artistSummary.name
        eventStartsAt.text = event.startsAt.formatInLongDateTimeFormat(event.timezone())
        eventLocation.text = event.venueSummary.nameAndLocality()
        eventImage.setImageFromUrl(event.thumbnailImageUrl)

        val onlineCheckInConfiguration = event.onlineCheckInConfiguration
        if (onlineCheckInConfiguration != null) {
            // A postponed event shows fixed messages instead of the start time, but the button is
            // still wired.
            if (event.isPostponed) {
                checkInTimePreamble.text = getString(R.string.event_postponed_check_in_preamble)
                checkInTime.text = getString(R.string.event_postponed_check_in_message)
            } else {
                checkInTime.text = onlineCheckInConfiguration.startTime.formatTimeInLongFormat(event.timezone())
            }

            checkInButton.setOnClickListener {
                requestCheckIn(onlineCheckInConfiguration.availabilityUrl, userId, event.id, event.publicIdentifier)
            }
        } else {
            checkInTimePreamble.text = getString(R.string.no_check_in_time_set)
            checkInTime.visibility = View.GONE
        }
    }

    /**
     * The button is hidden and disabled so a second tap cannot start another request while this
     * one is in flight; securingPositionButton stands in as the progress view.
     */
    private fun requestCheckIn(availabilityUrl: String, userId: Int, eventId: Long, eventPublicIdentifier: String) {
        checkInButton.isEnabled = false
        checkInButton.visibility = View.GONE
        checkInError.visibility = View.GONE
        checkInNotAvailableLabel.visibility = View.GONE
        securingPositionButton.visibility = View.VISIBLE
        setLoadStatus(LoadingState.LOADING_NON_BLOCKING)

        ZensaDexApi.instance.getOnlineCheckInAvailability(availabilityUrl, object: ResultCallback<OnlineCheckInAvailability> {
            override fun onSuccess(status: Int, availability: OnlineCheckInAvailability) {
                handleAvailability(status, availability)
            }

            fun handleAvailability(status: Int, availability: OnlineCheckInAvailability) {
                securingPositionButton.visibility = View.GONE

                // When check-in has started the progress view is shown again and stays up through
                // the record send and the polling.
                if (availability.hasStarted) {
                    securingPositionButton.visibility = View.VISIBLE
                    // Stamped with the device's current time; its toString is the record payload.
                    val event = AnalyticsEvent(userId, eventId, Calendar.getInstance().time, AppConfig.checkInTag)
                    KinesisSender.sendRecord(
                        credentialsProvider = KinesisSender.createCredentialsProvider(this@CheckInActivity, AppConfig.checkInCognitoIdentityPoolId),
                        streamName = AppConfig.checkInKinesisStreamName,
                        dataString = event.toString(),
                        postCheckIn = fun(putRecordResult: PutRecordResult?) { handleCheckInResult(eventPublicIdentifier, userId, putRecordResult)}
                    )

                } else {
                    // Not started yet: the button comes back so the user can try again later.
                    setLoadStatus(LoadingState.NOT_LOADING)
                    checkInNotAvailableLabel.visibility = View.VISIBLE
                    checkInButton.isEnabled = true
                    checkInButton.visibility = View.VISIBLE
                }
            }

            // The button is restored so the user can retry after a failed availability request.
            override fun onFailure(error: ZensaDexError) {
                setLoadStatus(LoadingState.NOT_LOADING)
                showCheckInError()
                checkInButton.isEnabled = true
                checkInButton.visibility = View.VISIBLE
            }
        })
    }

    /**
     * A null result means no record was put, so no polling starts; otherwise polling follows the
     * seat status.
     */
    private fun handleCheckInResult(eventPublicIdentifier: String, userId: Int, putRecordResult: PutRecordResult?) {
        if (putRecordResult == null) {
            showCheckInError()
            return
        }

        pollCheckInStatus(eventPublicIdentifier, userId)
    }

    // Reloads the seats every two seconds until each eligible one has an online check-in.
    private fun pollCheckInStatus(eventPublicIdentifier: String, userId: Int) {
        ZensaDexApi.instance.getUserSeatsAsync(eventPublicIdentifier, true, object: ResultCallback<UsersSeatsResponse> {
            override fun onSuccess(status: Int, response: UsersSeatsResponse) {
                handlePoll(status, response)
            }

            fun handlePoll(status: Int, response: UsersSeatsResponse) {
                val userSeats = response.userSeats

                // A null or empty list stops polling with an error and a low-severity incident
                // report carrying the identifiers.
                if (!userSeats.isNullOrEmpty()) {
                    // Polling stops when every seat is checked in by the rule of applySeats: seats
                    // not eligible for online check-in count as checked in.
                    val allChecked = areAllSeatsCheckedIn(userSeats)

                    if (allChecked) {
                        setLoadStatus(LoadingState.NOT_LOADING)
                        // Redraws the list and switches to the checked-in section.
                        applySeats(userSeats)
                    } else if (!isDestroyed) {
                        // The next poll is due only while the screen lives.
                        pollHandler.postDelayed({
                            pollCheckInStatus(eventPublicIdentifier, userId)
                        }, 2000)
                    }
                } else {
                    showCheckInError()

                    val debugInfo = hashMapOf("event_public_identifier" to eventPublicIdentifier, "user_id" to userId)
                    ZensaDexApi.instance.reportIncident("No user seats found for event while checking in", debugInfo, "low")
                }
            }

            override fun onFailure(error: ZensaDexError) {
                // Failed requests are retried after the same two-second delay while the screen
                // lives.
                if (isDestroyed) return
                pollHandler.postDelayed({
                    pollCheckInStatus(eventPublicIdentifier, userId)
                }, 2000)
            }
        })
    }

    /**
     * Leaves the check-in button hidden, so the user cannot retry from this state.
     */
    private fun showCheckInError() {
        setLoadStatus(LoadingState.NOT_LOADING)
        securingPositionButton.visibility = View.GONE
        checkInError.visibility = View.VISIBLE
    }

    /**
     * The dialog's okay action finishes the activity.
     */
    private fun showErrorDialog() {
        setLoadStatus(LoadingState.NOT_LOADING)
        securingPositionButton.visibility = View.GONE

        val alertFactory = createAlertFactory(this)
        alertFactory.okay("Error", "We had a problem loading data. Please try again.", fun () {
            finish()
        }).show()
    }

    companion object {
        fun createIntentFromPublicId(context: Context, publicEventId: String): Intent {
            return buildIntent(context, CheckInBundleData.PublicEventIdBundleData(publicEventId))
        }

        fun createIntent(context: Context, userId: Int, eventModel: Event): Intent {
            return buildIntent(context, CheckInBundleData.EventBundleData(userId, eventModel))
        }

        /**
         * The data is written through a CheckInBundle so the extra's key is used only inside that
         * class.
         */
        private fun buildIntent(context: Context, data: CheckInBundleData): Intent {
            val intent = Intent(context, CheckInActivity::class.java)
            val checkInBundle = CheckInBundle.create(data = data)
            checkInBundle.writeToIntent(intent)
            return intent
        }
    }

    /**
     * Serializable so either variant can travel as one intent extra; the event variant carries the
     * whole Event object.
     */
    private sealed class CheckInBundleData: Serializable {
        class PublicEventIdBundleData(val publicEventId: String): CheckInBundleData()
        class EventBundleData(val userId: Int, val event: Event): CheckInBundleData()
    }

    /**
     * Reads its data eagerly in init; a missing extra or one of another type makes the cast throw,
     * failing onCreate.
     */
    private class CheckInBundle(private val bundle: Bundle) {
        val data: CheckInBundleData

        init {
            data = bundle.getSerializable(
                "com.zensadex.consumer.activity.CheckInActivity.DATA_EXTRA") as CheckInBundleData
        }

        companion object {
            fun create(data: CheckInBundleData): CheckInBundle {
                val bundle = Bundle()
                bundle.putSerializable(
                    "com.zensadex.consumer.activity.CheckInActivity.DATA_EXTRA",
                    data)

                return CheckInBundle(bundle)
            }
        }

        /**
         * Throws if the intent carries no extras at all.
         */
        constructor(intent: Intent): this(intent.extras!!)

        fun writeToIntent(intent: Intent) {
            intent.putExtras(bundle)
        }
    }

    /**
     * The user and the event are stored by two separate fetch callbacks, and the whenAllFetched
     * callback reads both once the fetcher reports completion.
     */
    private class CheckInLoader {
        private var user: User? = null
        private lateinit var event: Event

        fun loadAndBindEvent(activity: CheckInActivity, publicEventId: String) {
            val eventFetcher = EventFetcher(publicEventId)
            eventFetcher.fetchUser(object: ResultCallback<Any?> {
                override fun onSuccess(status: Int, data: Any?) {
                    user = data as User
                }
            })
            eventFetcher.fetchEvent(object: ResultCallback<Any?> {
                override fun onSuccess(status: Int, data: Any?) {
                    event = data as Event
                }
            })
            eventFetcher.whenAllFetched(fun(errors: List<ZensaDexError>) {
                // Nothing is bound once the screen is closing.
                if (activity.isFinishing) return

                val userId = user?.id
                // The event is read only when no errors were reported and a user id is present; a
                // missing user id with no errors also shows the error dialog.
                if (errors.isEmpty() && userId != null) {
                    activity.bindEvent(userId, event)
                } else {
                    activity.showErrorDialog()
                }
            })
        }
    }
}
