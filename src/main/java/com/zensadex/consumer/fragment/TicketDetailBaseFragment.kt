/*
 * Holds the event, seat, order, venue and perk data shared by ticket detail screens. It saves that
 * data to the instance-state bundle and restores it from there. Subclasses must assign event,
 * seat, transportationOptions and ticketSummary before state is saved, because buildStateBundle
 * reads those lateinit fields. After recreation, onCreateView refills them from the bundle. The
 * two bind methods read the same fields twice: once when setting button text, and again at click
 * time, when their listeners launch the entrance, lounge, custom perk and transportation
 * activities. The fade methods dim and undim the ticket card through its foreground drawable on
 * API 23 and later.
 */
package com.zensadex.consumer.fragment

import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.activity.CustomPerkActivity
import com.zensadex.consumer.activity.EntranceActivity
import com.zensadex.consumer.activity.LoungeActivity
import com.zensadex.consumer.activity.TransportationActivity
import com.zensadex.consumer.api.model.CustomPerk
import com.zensadex.consumer.api.model.Entrance
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.Lounge
import com.zensadex.consumer.api.model.OrderSummary
import com.zensadex.consumer.api.model.TicketSummary
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.Venue
import com.zensadex.consumer.fragments.startActivityForResult
import com.zensadex.consumer.model.ParkingState
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.model.TicketState
import com.zensadex.consumer.model.UberState
import com.zensadex.consumer.view.PerkButton

abstract class TicketDetailBaseFragment : BaseFragment() {
    /**
     * Keys under which buildStateBundle stores each field and restoreState reads it back, so a key
     * must stay the same in both places.
     */
    private val EXTRA_EVENT = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_EVENT"
    private val EXTRA_SEAT = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_SEAT"
    private val EXTRA_ORDER_SUMMARY = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_ORDER_SUMMARY"
    private val EXTRA_VENUE = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_VENUE"
    private val EXTRA_ENTRANCE = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_ENTRANCE"
    private val EXTRA_LOUNGE = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_LOUNGE"
    private val EXTRA_TRANSPORTATION_OPTIONS = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_TRANSPORTATION_OPTIONS"
    private val EXTRA_UBER_CONFIGURATION = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_UBER_CONFIGURATION"
    private val EXTRA_TICKET_SUMMARY = "com.zensadex.consumer.fragment.TicketDetailFragment.EXTRA_TICKET_SUMMARY"


    /**
     * Reading this before it is assigned throws, and buildStateBundle and both bind methods read
     * it.
     */
    lateinit var event: Event
    lateinit var seat: UserSeat
    var orderSummary: OrderSummary? = null
    var venue: Venue? = null
    var entrance: Entrance? = null
    var lounge: Lounge? = null
    /**
     * Not written to the saved bundle, so after recreation it stays empty until assigned again.
     */
    var customPerks: List<CustomPerk> = emptyList()
    var uberConfiguration: UberConfiguration? = null
    lateinit var transportationOptions: TransportationOptions
    lateinit var ticketSummary: TicketSummary

    // Darkens the ticket card by animating its foreground to full opacity
    fun fadeInCardForeground() {
        // View.foreground exists only from API 23 (M), so on older versions both fade methods do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val ticketDetailCard = view?.findViewById<View>(R.id.ticketDetailCard) ?: return

            // The first call installs the darkener at alpha 0, so the fade starts from fully
            // transparent.
            if (ticketDetailCard.foreground == null) {
                ticketDetailCard.foreground = resources.getDrawable(R.drawable.ticket_details_card_darkener)
                ticketDetailCard.foreground.alpha = 0
            }

            // The animation runs from the current alpha, for example from 120 up to 255 over 200
            // ms, and is skipped when the foreground is already opaque.
            if (ticketDetailCard.foreground.alpha != 255) {
                val animator = ObjectAnimator.ofInt(
                        ticketDetailCard.foreground,
                        "alpha",
                        ticketDetailCard.foreground.alpha,
                        255
                )
                animator.duration = 200
                animator.start()
            }
        }
    }

    /**
     * Lightens the card back to alpha 0 in 100 ms. Nothing happens if no foreground was ever
     * installed or if it is already transparent.
     */
    fun fadeOutCardForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val ticketDetailCard = view?.findViewById<View>(R.id.ticketDetailCard) ?: return
            if (ticketDetailCard.foreground == null) return
            if (ticketDetailCard.foreground.alpha != 0) {
                val animator = ObjectAnimator.ofInt(
                        ticketDetailCard.foreground,
                        "alpha",
                        ticketDetailCard.foreground.alpha,
                        0
                )
                animator.duration = 100
                animator.start()
            }
        }
    }

    /**
     * Nullable fields are stored as null entries, and each lateinit field that is still unassigned
     * throws here. customPerks is not included.
     */
    private fun buildStateBundle(): Bundle {
        val outState = Bundle()
        outState.putSerializable(EXTRA_EVENT, event)
        outState.putSerializable(EXTRA_SEAT, seat)
        outState.putSerializable(EXTRA_ORDER_SUMMARY, orderSummary)
        outState.putSerializable(EXTRA_VENUE, venue)
        outState.putSerializable(EXTRA_ENTRANCE, entrance)
        outState.putSerializable(EXTRA_LOUNGE, lounge)
        outState.putSerializable(EXTRA_TRANSPORTATION_OPTIONS, transportationOptions)
        outState.putSerializable(EXTRA_UBER_CONFIGURATION, uberConfiguration)
        outState.putSerializable(EXTRA_TICKET_SUMMARY, ticketSummary)
        return outState
    }

    /**
     * The casts to non-null types fail if a key is absent or holds null. The nullable casts accept
     * a missing key.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        event = savedInstanceState.getSerializable(EXTRA_EVENT) as Event
        seat = savedInstanceState.getSerializable(EXTRA_SEAT) as UserSeat
        orderSummary = savedInstanceState.getSerializable(EXTRA_ORDER_SUMMARY) as OrderSummary?
        venue = savedInstanceState.getSerializable(EXTRA_VENUE) as Venue?
        entrance = savedInstanceState.getSerializable(EXTRA_ENTRANCE) as Entrance?
        lounge = savedInstanceState.getSerializable(EXTRA_LOUNGE) as Lounge?
        transportationOptions = savedInstanceState.getSerializable(EXTRA_TRANSPORTATION_OPTIONS) as TransportationOptions
        uberConfiguration = savedInstanceState.getSerializable(EXTRA_UBER_CONFIGURATION) as UberConfiguration?
        ticketSummary = savedInstanceState.getSerializable(EXTRA_TICKET_SUMMARY) as TicketSummary
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // State is restored after super builds the view, so a subclass that calls super first has
        // its fields filled before it binds buttons.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies every entry of the built bundle into the system-provided one after the superclass
        // has written its own.
        outState.putAll(buildStateBundle())
    }

    protected fun bindTransportationButton(ticketTransportationState: TicketState, transportationButton: PerkButton) {
        // The button is re-enabled and shown first because the UberDisabled branch disables it and
        // the NoTransportation branch hides it. A later bind would otherwise leave it so.
        transportationButton.isEnabled = true
        transportationButton.visibility = View.VISIBLE
        // Each branch sets only the text and icon it needs; the branches it does not touch keep
        // whatever an earlier bind left there.
        when (ticketTransportationState) {
            is TicketState.NoTransportation -> {
                transportationButton.visibility = View.GONE
            }
            is TicketState.ParkingPassTicket -> {
                transportationButton.setHeader("Parking")
                transportationButton.setDetail("Your parking pass")
            }
            is TicketState.ParkingStateTicket -> {
                // Parking states only change the wording; the button stays enabled for both.
                val parkingState = ticketTransportationState.parkingState
                when (parkingState) {
                    is ParkingState.ParkingAvailable -> {
                        transportationButton.setHeader("Parking")
                        transportationButton.setDetail("Get your parking pass")
                    }
                    is ParkingState.ParkingUnavailable -> {
                        transportationButton.setHeader("Parking Unavailable")
                        transportationButton.setDetail("Limited Availability")
                    }
                }
            }
            is TicketState.UberCodeTicket -> {
                transportationButton.setHeader("Uber")
                transportationButton.setDetail(ticketTransportationState.configuration.formattedValueMessage("Book your ride"))
                transportationButton.setIcon(R.drawable.uber_icon)
            }
            is TicketState.UberTicket -> {
                val uberState = ticketTransportationState.uberState
                when (uberState) {
                    is UberState.UberEnabled -> {
                        transportationButton.setHeader("Uber")
                        transportationButton.setIcon(R.drawable.uber_icon)
                        transportationButton.setDetail(uberState.configuration.formattedValueMessage("Get your ride"))
                    }
                    is UberState.UberDisabled -> {
                        transportationButton.setHeader("Uber Unavailable")
                        transportationButton.setDetail("Limited Availability")
                        transportationButton.isEnabled = false
                    }
                }
            }
            is TicketState.UnknownTicket -> {
                transportationButton.setHeader("Uber • Parking")
                transportationButton.setDetail("Select transportation option")
            }
        }

        // The listener is attached in every state, including the hidden one. It reads event and
        // seat when clicked, not when bound, and the result comes back under the TRANSPORTATION
        // request code.
        transportationButton.setOnClickListener {
            // activity!! throws if the fragment is detached when the click arrives.
            val intent = TransportationActivity.createIntent(activity!!, event.publicIdentifier, seat.id, SeatDisplayQuery.ShowSeatsInSameGroupingAsSeat(seat.id))
            startActivityForResult(intent, TicketDetailFragment.RequestCodes.TransportationRequest.TRANSPORTATION)
        }
    }

    /**
     * Shows the entrance and lounge buttons only when their data applies, and adds a new button
     * for each custom perk that applies to the seat.
     */
    protected fun bindPerkButtons(entranceBtn: PerkButton, loungeBtn: PerkButton, loungeBackground : View?, loungeTextView : TextView?, customPerkStyling : PerkButton.Style, customPerkButtonContainer : LinearLayout) {
        if (entrance == null) {
            entranceBtn.visibility = View.GONE
        } else {
            entranceBtn.visibility = View.VISIBLE
            // The !! is needed because entrance is a mutable property, so Kotlin cannot smart-cast
            // it after the null check.
            if (entrance!!.earlyEntry) {
                entranceBtn.setHeader(resources.getString(R.string.perks_early_entry_heading))
                entranceBtn.setDetail(resources.getString(R.string.perks_early_entry_subtitle))
                entranceBtn.setIcon(R.drawable.early_entry_icon)
            } else {
                entranceBtn.setHeader(resources.getString(R.string.perks_entrance_heading))
                entranceBtn.setDetail(resources.getString(R.string.perks_entrance_description))
            }
        }

        // The lounge is captured once so the click listeners below open the lounge that was bound
        val lounge = this.lounge
        // The lounge must both exist and apply to the bound seat. The background and the text view
        // are optional and are skipped when null.
        if (lounge != null && lounge.applicableForSeat(seat)) {
            if (loungeTextView != null) {
                // toUpperCase() with no argument uses the device's default locale.
                loungeTextView.text = lounge.name.toUpperCase()
            }

            loungeBackground?.visibility = View.VISIBLE

            loungeBtn.setHeader(lounge.name)
            loungeBtn.setDetail(getString(R.string.perks_lounge_description))
            loungeBtn.visibility = View.VISIBLE
        } else {
            loungeBackground?.visibility = View.GONE
            loungeBtn.visibility = View.GONE
        }

        // Buttons are appended to the container. Existing children are not removed here, so each
        // call adds another set.
        val applicablePerks = customPerks.filter { it.applicableForSeat(seat) }
        applicablePerks.forEach {
            // context!! throws if the fragment is not attached when binding.
            val button = PerkButton(context!!, null, 0, customPerkStyling)
            button.setHeader(it.name)
            button.setDetail(it.prompt)
            button.setIconFromUrl(it.colourfulIconUrl)
            customPerkButtonContainer.addView(button)

            // `it` here is the perk from the forEach, because the listener names its own parameter
            // `_`.
            button.setOnClickListener { _ ->
                startActivity(CustomPerkActivity.newIntent(activity!!, it, ticketSummary))
            }
        }

        // Attached even when the button is GONE; a GONE view receives no clicks, so this only
        // fires when an entrance was bound.
        entranceBtn.setOnClickListener { _ ->
            val intent = EntranceActivity.createIntent(activity!!, event.publicIdentifier, seat.id)
            startActivity(intent)
        }

        // lounge!! relies on the button being visible only when the captured lounge was non-null
        // and applicable.
        loungeBtn.setOnClickListener { _ ->
            startActivity(LoungeActivity.createIntent(activity!!, lounge!!, ticketSummary))
        }

        loungeBackground?.setOnClickListener { _ ->
            startActivity(LoungeActivity.createIntent(activity!!, lounge!!, ticketSummary))
        }
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
