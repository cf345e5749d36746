/*
 * Fills in the packaged-ticket detail screen from the seat, event, order summary and transport
 * data provided by TicketDetailBaseFragment. onViewCreated lets the base class set up first, then
 * binds package and hotel details, appends site-link, transport and perk buttons plus extra-night
 * rows to layout containers, and wires taps that open check-in, package details or the transfer
 * page. Every helper looks views up through the fragment's view, so each must run after the view
 * has been created, as it does here.
 */
package com.zensadex.consumer.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.activity.CheckInActivity
import com.zensadex.consumer.activity.PackageActivity
import com.zensadex.consumer.api.model.ExtraNight
import com.zensadex.consumer.api.model.SiteLink
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.util.formatInVeryShortDateFormat
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.util.ListTagHandler
import com.zensadex.consumer.model.ticketState
import com.zensadex.consumer.view.ExtraNightView
import com.zensadex.consumer.view.IssuedToView
import com.zensadex.consumer.view.PackagedTicketButtonView
import com.zensadex.consumer.view.PerkButton
import com.zensadex.consumer.view.SeatingAndDeliveryView

/**
 * Shows the details of a packaged event ticket, including its hotel room, extra nights,
 * site links, perks and the package transfer button.
 */
class PackagedTicketDetailFragment : TicketDetailBaseFragment() {

    /**
     * Text for the hotelNumber view. It starts empty and is read only inside bindSeatDetails, so
     * it must be set before onViewCreated runs for a value to appear.
     */
    var hotelNumber = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here: site-link buttons are appended to ticketHolderSections before the
        // transport and perk buttons are created, so they appear above them in that container.
        bindSeatDetails(seat)
        addSiteLinks(event.siteLinks)

        addExtraNights(seat.hotelRoom?.extraNights)
        setupTransferButton(seat)

        view.findViewById<SeatingAndDeliveryView>(R.id.seatingAndDeliveryView).setCheckInOnClickListener {
            // Taps on a seat that is not eligible for online check-in are ignored.
            if (seat.eligibleForOnlineCheckIn) {
                startActivity(CheckInActivity.createIntent(activity!!, seat.userSummary.id, event))
            }
        }

        view.findViewById<TextView>(R.id.viewPackageDetails).setOnClickListener {
            // If the seat has no package, the tap does nothing.
            seat.basicPackage?.let { basicPackage ->
                startActivity(
                    PackageActivity.createIntent(activity!!, basicPackage, seat.tier)
                )
            }
        }

        // createPerkButton has already added the button to the layout before it is handed over for
        // binding.
        bindTransportationButton(
            transportationOptions.ticketState(seat, uberConfiguration),
            createPerkButton()
        )

        // Only the entrance and lounge perks get buttons here. There is no lounge callout, so its
        // background and text are passed as null.
        bindPerkButtons(
            createPerkButton(),
            createPerkButton(),
            null,
            null,
            PerkButton.Style.PACKAGED,
            view.findViewById(R.id.ticketHolderSections)
        )
    }

    override fun getLayoutResId() = R.layout.fragment_packaged_ticket_detail

    /**
     * Each call builds a new packaged-style PerkButton and appends it to ticketHolderSections
     * immediately, so the order of calls sets the on-screen order of the buttons.
     */
    private fun createPerkButton() = PerkButton(context!!, null, 0, PerkButton.Style.PACKAGED).also {
        view?.findViewById<LinearLayout>(R.id.ticketHolderSections)?.addView(it)
    }

    private fun bindSeatDetails(seat: UserSeat) {
        // The !! throws if the seat has no package, so any seat shown here must carry one.
        val basicPackage = seat.basicPackage!!

        view?.findViewById<TextView>(R.id.packageNameTextView)?.text = basicPackage.name
        view?.findViewById<SeatingAndDeliveryView>(R.id.seatingAndDeliveryView)?.bindSeat(seat, event)

        view?.findViewById<IssuedToView>(R.id.issuedToView)?.bind(seat, orderSummary)

        val seatLocationsMapUrl = basicPackage.seatLocationsMapUrl
        // The map image is loaded only when the URL is neither null nor empty; otherwise the image
        // view keeps its layout default.
        if (!seatLocationsMapUrl.isNullOrEmpty()) {
            view?.findViewById<ImageView>(R.id.seatLocationsMapImageView)?.setImageFromUrl(seatLocationsMapUrl)
        }

        val hotelRoom = seat.hotelRoom
        // Without a hotel room, every hotel view keeps its layout defaults.
        if (hotelRoom != null) {

            view?.findViewById<TextView>(R.id.hotelNumber)?.text = hotelNumber
            view?.findViewById<TextView>(R.id.hotelNameTextView)?.text = hotelRoom.hotelRoomType.hotelName
            view?.findViewById<TextView>(R.id.hotelRoomTypeTextView)?.text = hotelRoom.hotelRoomType.name

            hotelRoom.imageUrl()?.let { imageUrl ->
                view?.findViewById<ImageView>(R.id.hotelRoomImageView)?.setImageFromUrl(imageUrl)
            }

            // Same API 24 split as for package descriptions: the flags overload of fromHtml is
            // used only on N and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view?.findViewById<TextView>(R.id.hotelRoomTypeDescriptionTextView)?.text =
                    Html.fromHtml(hotelRoom.hotelRoomType.description, Html.FROM_HTML_MODE_LEGACY, null, ListTagHandler())
            } else {
                view?.findViewById<TextView>(R.id.hotelRoomTypeDescriptionTextView)?.text =
                    Html.fromHtml(hotelRoom.hotelRoomType.description, null, ListTagHandler())
            }
            view?.findViewById<TextView>(R.id.hotelRoomTypeDescriptionTextView)?.movementMethod = LinkMovementMethod.getInstance()

            // A missing check-in or check-out date sets the text to null, which leaves that view
            // empty.
            view?.findViewById<TextView>(R.id.checkinDateTextView)?.text = hotelRoom.checkInDate?.formatInVeryShortDateFormat()?.toUpperCase()
            view?.findViewById<TextView>(R.id.checkoutDateTextView)?.text = hotelRoom.checkOutDate?.formatInVeryShortDateFormat()?.toUpperCase()

        }
    }

    private fun addExtraNights(extraNights: List<ExtraNight>?) {
        // A null list adds nothing. Otherwise each night gets its own ExtraNightView, appended to
        // extraNightsBox in list order.
        extraNights?.forEach {
            ExtraNightView(context!!).apply {
                bindExtraNight(it)
                view?.findViewById<LinearLayout>(R.id.extraNightsBox)?.addView(this)
            }
        }
    }

    private fun addSiteLinks(siteLinks: List<SiteLink>) {
        // Only links flagged showOnMobileAppTickets get a button, and they are appended in list
        // order.
        siteLinks.forEach { siteLink ->
            if (siteLink.showOnMobileAppTickets) {
                PackagedTicketButtonView(context!!).apply {
                    bind(siteLink, activity)
                    view?.findViewById<LinearLayout>(R.id.ticketHolderSections)?.addView(this)
                }
            }
        }
    }

    private fun setupTransferButton(seat: UserSeat) {
        val transferBtn = view?.findViewById<View>(R.id.transferPackageButton)
        // The transfer button shows only a title; its subtitle view is removed from layout.
        transferBtn?.findViewById<TextView>(R.id.title)?.text = getString(R.string.transfer_packages)
        transferBtn?.findViewById<TextView>(R.id.subtitle)?.visibility = View.GONE
        transferBtn?.setOnClickListener {
            // Without a transfer link the tap does nothing; with one, an ACTION_VIEW intent opens
            // that URL in whatever app handles it.
            seat.transferPageLink?.let {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                activity?.startActivity(intent)
            }
        }
    }
}
