/*
 * Shows one ticket's detail screen: seating and delivery, who it is issued to, any package, its
 * transfer state, a seat image or a Google map of the venue, and the perk and site-link buttons.
 * Seat, event, venue and related data come from TicketDetailBaseFragment. onViewCreated binds the
 * views and wires the click handlers, and the transfer and transportation screens report back
 * through onActivityResult. Those results reach the host activity through ReloadSeatListener. The
 * embedded MapView is created in onCreateView, is sent each lifecycle callback this fragment gets,
 * and gets its markers once onMapReady fires.
 */
package com.zensadex.consumer.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.model.EntryMethod
import com.zensadex.consumer.activity.CheckInActivity
import com.zensadex.consumer.activity.PackageActivity
import com.zensadex.consumer.activity.TicketTransferActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.activity.TransportationActivity
import com.zensadex.consumer.activity.WebViewActivity
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.TicketTransfer
import com.zensadex.consumer.api.model.TransferStatus
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.SiteLink
import com.zensadex.consumer.api.model.response.CreatePendingTicketTransferResponse
import com.zensadex.consumer.util.addZensaDexPerkMarker
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.fragments.RequestCode
import com.zensadex.consumer.fragments.startActivityForResult
import com.zensadex.consumer.model.ticketState
import com.zensadex.consumer.ui.SnackbarHelper
import com.zensadex.consumer.view.IssuedToView
import com.zensadex.consumer.view.PerkButton
import com.zensadex.consumer.view.SeatingAndDeliveryView
import com.zensadex.consumer.view.TicketButtonView

class TicketDetailFragment : TicketDetailBaseFragment(), OnMapReadyCallback {


    override fun getLayoutResId(): Int {
        return R.layout.fragment_ticket_detail
    }

    /**
     * Request codes tell apart the activities this fragment starts for a result: 1 is the ticket
     * transfer screen and 2 is the transportation screen. Each code has one shared instance held
     * in a companion object, so onActivityResult can compare them with ==.
     */
    sealed class RequestCodes(requestCode: Int) : RequestCode(requestCode) {
        class RequestCodeFactory {
            fun fromCode(requestCode: Int): RequestCodes? {
                // Compares the raw code against each singleton's request code. A code that matches
                // neither gives null, so results for other requests are ignored.
                return if (requestCode == TicketTransferRequest.TICKET_TRANSFER.getRequestCode()) {
                    TicketTransferRequest.TICKET_TRANSFER
                } else if (requestCode == TransportationRequest.TRANSPORTATION.getRequestCode()) {
                    TransportationRequest.TRANSPORTATION
                } else {
                    null
                }
            }
        }

        class TicketTransferRequest private constructor() :
            RequestCodes(1) {
            companion object {
                val TICKET_TRANSFER = TicketTransferRequest()
            }
        }

        class TransportationRequest private constructor() :
            RequestCodes(2) {
            companion object {
                val TRANSPORTATION = TransportationRequest()
            }
        }

        companion object {

            /**
             * A single shared factory, used by onActivityResult to turn a raw request code back
             * into one of the singletons above.
             */
            val FACTORY = RequestCodeFactory()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class inflates the layout, so the view may be null. That is why every MapView
        // call here uses a safe call.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The MapView keeps its own state in a nested bundle under mapViewBundleKey. On a first
        // launch there is no saved state, so onCreate gets null and the map starts fresh.
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(mapViewBundleKey)
        }
        view?.findViewById<MapView>(R.id.googleMapView)?.onCreate(mapViewBundle)
        // Asks for the map in the background. onMapReady is called on this fragment once it is
        // ready, which may be after onViewCreated has run.
        view?.findViewById<MapView>(R.id.googleMapView)?.getMapAsync(this)

        return view
    }


    /**
     * True when the seat has an image URL for a seat-specific map. In that case bindSeat shows the
     * seat image before the street map.
     */
    private fun hasSeatSpecificMap(): Boolean {
        return seat.seatSpecificMapImageUrl != null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Reuses a map bundle if one is already stored under the key, and otherwise creates and
        // stores one. The MapView then writes its state into the same object that outState holds.
        var mapViewBundle = outState.getBundle(mapViewBundleKey)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(mapViewBundleKey, mapViewBundle)
        }

        requireView().findViewById<MapView>(ViewIds.googleMapView)
            .onSaveInstanceState(mapViewBundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindSeat calls requireView, so it has to run here, after the view exists, and not in
        // onCreateView.
        bindSeat(seat)

        val siteLinks = event.siteLinks

        // Site links are appended to perkButtonContainer, the same container that bindSeat fills
        // with perk buttons.
        addSiteLinks(siteLinks)

        view.findViewById<LinearLayout>(ViewIds.transferButton)
            .setOnClickListener(View.OnClickListener {
                val intent = TicketTransferActivity.createIntent(activity!!, event, seat)
                // The result comes back to onActivityResult with request code 1, where it is
                // routed to onTransferResult.
                startActivityForResult(intent, RequestCodes.TicketTransferRequest.TICKET_TRANSFER)
            })

        // Works out the transportation state from the seat and the Uber configuration, and
        // bindTransportationButton sets up the button from it.
        val ticketState = transportationOptions.ticketState(seat, uberConfiguration)
        val transportationButton = view.findViewById<PerkButton>(ViewIds.transportationButton)
        bindTransportationButton(ticketState,transportationButton)

        view.findViewById<LinearLayout>(ViewIds.termsAndConditionsLink)
            .setOnClickListener(View.OnClickListener {
                startActivity(
                    WebViewActivity.createIntent(
                        activity!!,
                        AppConfig.consumerWebUrl + "/ticket_terms"
                    )
                )
            })

        // Opens check-in only when the seat is eligible for online check-in. For any other seat a
        // tap does nothing.
        val checkInOnClickListener= View.OnClickListener {
            if (seat.eligibleForOnlineCheckIn) {
                startActivity(CheckInActivity.createIntent(activity!!,seat.userSummary.id,event))

            }
        }
        view.findViewById<SeatingAndDeliveryView>(ViewIds.seatingAndDeliveryView)
            .setCheckInOnClickListener(checkInOnClickListener)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An unknown request code maps to null and matches neither branch, so results for any
        // other request are dropped here.
        val request = RequestCodes.FACTORY.fromCode(requestCode)

        if(request == RequestCodes.TicketTransferRequest.TICKET_TRANSFER){
            onTransferResult(resultCode,data)
        }else if(request == RequestCodes.TransportationRequest.TRANSPORTATION){
            onTransportationResult(resultCode,data)
        }
    }

    /**
     * A cancelled or failed transfer screen changes nothing. On RESULT_OK, a seat in the extras
     * means the seat was updated and the host is told so. No seat means the host is told the
     * transfer was cancelled.
     */
    private fun onTransferResult(resultCode: Int, data: Intent?){
        if (resultCode != Activity.RESULT_OK) return

        val transferredSeat = data?.getSerializableExtra(TicketTransferActivity.seatExtraKey) as? UserSeat

        if (transferredSeat != null) {
            reloadListener.onSeatUpdated(transferredSeat)
            val response =
                    data?.getSerializableExtra(TicketTransferActivity.responseExtraKey) as? CreatePendingTicketTransferResponse
            // The pending-transfer notice is shown only when the response says so, for example
            // when the receiver still has to sign in to accept.
            if (response != null && response.isPendingTransfer) {
                showTransferPendingDialog()
            }

        } else {
            reloadListener.onTransferCancelled()
        }
    }

    private fun onTransportationResult(resultCode: Int, data: Intent?) {
        // The data null check already covers the null case, so the elvis return below only
        // triggers when the intent carries no extras.
        if (resultCode != Activity.RESULT_OK || data == null) return

        val transportationResultBundle = data?.extras ?: return

        // ResultArgs reads the updated seat out of the returned extras, and that seat is passed to
        // the host activity so it can reload.
        val resultArgs = TransportationActivity.ResultArgs(transportationResultBundle)

        reloadListener.onSeatUpdated(resultArgs.seat)
    }

    private fun showTransferPendingDialog() {
        val message = "Transferee will need to create an account or login to validate the ticket transfer.\n\n" +
                "All associated benefits will be transferred with the ticket after acceptance.\n"
        createAlertFactory(context!!)
                .okay("Transfer Pending", message)
                .show();
    }

    /**
     * The host activity has to implement this interface. The transfer and transportation results
     * use it to reload or refresh the seat.
     */
    interface ReloadSeatListener {
        fun onTransferCancelled()
        fun onSeatUpdated(seat: UserSeat)
    }

    /**
     * The getter runs again on every read and casts the current activity. If that activity does
     * not implement ReloadSeatListener, a ClassCastException is thrown, so this fails on the first
     * result rather than when the fragment is attached.
     */
    private val reloadListener: ReloadSeatListener
        get() {
            val activity = getActivity()
            return if (activity is ReloadSeatListener) {
                activity
            } else {
                throw ClassCastException("$activity must implement ReloadSeatListener")
            }
        }

    /**
     * Fills every seat-dependent view. First the package callout, then one of three transfer
     * layouts, then the seat map, then either the ticket-holder sections or nothing, depending on
     * whether the seat has been transferred.
     */
    private fun bindSeat(seat: UserSeat) {
        val rootView = requireView()

        rootView.findViewById<SeatingAndDeliveryView>(ViewIds.seatingAndDeliveryView)
            .bindSeat(seat, event)

        rootView.findViewById<IssuedToView>(ViewIds.issuedToView).bind(seat, orderSummary)

        // Package information
        seat.basicPackage?.let { amPackage ->

            rootView.findViewById<View>(ViewIds.packagedCallout).visibility = View.VISIBLE

            rootView.findViewById<TextView>(ViewIds.packageNameTextView).text = amPackage.name

            rootView.findViewById<TextView>(ViewIds.viewPackageDetails).setOnClickListener(
                    View.OnClickListener {
                        startActivity(
                                PackageActivity.createIntent(
                                        activity!!,
                                        amPackage,
                                        seat.tier
                                )
                        )
                    })
        }

        // The branch taken follows the transfer status. A ticket that was never transferred shows
        // the venue details and hides the transfer section. A pending transfer shows the receiver
        // with a cancel option. A completed transfer shows the receiver without one.
        when (val transferStatus = seat.transferStatus) {

            is TransferStatus.NotTransferred -> {
                // When venue is null the venue text views keep whatever the layout gave them.
                venue?.let { venue ->
                    rootView.findViewById<TextView>(ViewIds.mapInfoVenueName).text = venue.name
                    rootView.findViewById<TextView>(ViewIds.mapInfoVenueAddress1)
                            .text = venue.addressLine1()
                    rootView.findViewById<TextView>(ViewIds.mapInfoVenueAddress2)
                            .text = venue.addressLine2()
                }

                rootView.findViewById<LinearLayout>(ViewIds.transferSection).visibility = View.GONE
            }

            is TransferStatus.PendingTransfer -> {
                bindTransfer(transferStatus.ticketTransfer, true, seat.basicPackage != null)
            }

            is TransferStatus.Transferred -> bindTransfer(transferStatus.ticketTransfer, false, seat.basicPackage != null)

        }

        if (hasSeatSpecificMap()) {
            bindSeatSpecificMap()
        }

        if (seat.isTransferred) {
            // Only show upcoming event info for non-transferred tickets
            rootView.findViewById<LinearLayout>(ViewIds.ticketHolderSections).visibility = View.GONE

            rootView.findViewById<FrameLayout>(ViewIds.loungeCallout).visibility = View.GONE


        } else {

            rootView.findViewById<LinearLayout>(ViewIds.ticketHolderSections).visibility = View.VISIBLE
            // The perk buttons, lounge callout and perk container are bound by the base class in
            // the standard style. This only happens for tickets the user still holds.
            bindPerkButtons(rootView.findViewById<PerkButton>(ViewIds.entranceButton),rootView.findViewById<PerkButton>(ViewIds.loungeButton),rootView.findViewById<FrameLayout>(ViewIds.loungeCallout),
                rootView.findViewById<TextView>(ViewIds.loungeCalloutText),PerkButton.Style.STANDARD,rootView.findViewById<LinearLayout>(ViewIds.perkButtonContainer))

        }
    }

    /**
     * Only links flagged showOnMobileAppTickets become buttons, in list order. An empty list adds
     * nothing. Each call adds new views, so calling it twice on the same view would show each link
     * twice.
     */
    private fun addSiteLinks(siteLinks: List<SiteLink>) {

        for (siteLink in siteLinks) {
            if (siteLink.showOnMobileAppTickets) {
                val siteLinkView = TicketButtonView(context!!)
                siteLinkView.bind(siteLink, activity)
                requireView().findViewById<LinearLayout>(ViewIds.perkButtonContainer)
                        .addView(siteLinkView)
            }
        }
    }

    /**
     * showCancelOption chooses between the pending layout, which has a working cancel button, and
     * the transferred layout, where the button is hidden and its listener removed. hasPackage only
     * changes the heading background colour.
     */
    private fun bindTransfer(ticketTransfer: TicketTransfer, showCancelOption: Boolean,hasPackage: Boolean) {
        val rootView = view

        rootView!!.findViewById<LinearLayout>(ViewIds.transferSection).setVisibility(View.VISIBLE)
        rootView.findViewById<TextView>(ViewIds.transfereeEmailText).text = ticketTransfer.receiverEmail

        // Prevent re-transfer while in transfer state
        rootView.findViewById<LinearLayout>(ViewIds.transferButton).setVisibility(View.GONE)

        if(hasPackage) {
            rootView.findViewById<FrameLayout>(ViewIds.transferHeadingBox).setBackgroundColor(resources.getColor(R.color.packageDetail))
        }

        if (showCancelOption) {
            rootView.findViewById<TextView>(ViewIds.transferHeadingText).text = "PENDING TRANSFER TO"
            rootView.findViewById<TextView>(ViewIds.cancelTransferButton).visibility = View.VISIBLE
            rootView.findViewById<TextView>(ViewIds.cancelTransferButton)
                .setOnClickListener(View.OnClickListener {
                    createAlertFactory(activity!!)
                        .forYesNo("Cancel Pending Transfer", "Are you sure?", {
                            // The progress dialog has no cancel action, so it stays on screen
                            // until one of the callbacks below dismisses it.
                            val dialog = ProgressDialog.show(
                                activity,
                                "Cancelling Transfer",
                                ""
                            )
                            // Deletes the pending transfer, identified by the event's public
                            // identifier and the transfer id. A confirmed cancel then leads to a
                            // seat reload instead of a local change to this view.
                            ZensaDexApi.instance.destroyPendingTicketTransfer(
                                event.publicIdentifier,
                                ticketTransfer.id,
                                object : ResultCallback<Any> {
                                    // Both reload paths reach the host only while it is a
                                    // TicketsPagerActivity; a fragment that has left it skips them.
                                    override fun onSuccess(code: Int, response: Any) {
                                        dialog.dismiss()
                                        (activity as? TicketsPagerActivity)?.onSeatUpdated(
                                            seat
                                        )
                                    }

                                    // A 404 means the transfer is already gone, so it is handled
                                    // the same way as success: reload.
                                    override fun onFailure(error: ZensaDexError) {
                                        dialog.dismiss()
                                        // If the error is 'not found', just reload and do nothing
                                        if (error.httpResponseCode != null && error.httpResponseCode == 404) {
                                            (activity as? TicketsPagerActivity)?.onSeatUpdated(
                                                seat
                                            )
                                        } else {
                                            // Any error other than 404 is shown as a snackbar on
                                            // the fragment's view, while it has one.
                                            view?.let { SnackbarHelper.createErrorSnackbar(
                                                    it,
                                                    error
                                            ).show() }
                                        }
                                    }
                                })
                        })
                        .show()
                })
        } else {
            rootView.findViewById<TextView>(ViewIds.transferHeadingText).text = "TRANSFERRED TO"
            rootView.findViewById<TextView>(ViewIds.cancelTransferButton).visibility = View.GONE
            // Clearing the listener means a tap cannot start a cancel request while the ticket is
            // shown as transferred.
            rootView.findViewById<TextView>(ViewIds.cancelTransferButton)
                .setOnClickListener(null)
        }

    }

    /**
     * Shows the seat image above the street map. The Google map container is made INVISIBLE rather
     * than GONE, so it keeps its place in the layout. Both toggle buttons swap the two containers.
     */
    private fun bindSeatSpecificMap() {

        requireView().findViewById<ConstraintLayout>(ViewIds.seatSpecificMapContainer).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.viewSeatMapButton).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.googleMapViewContainer).visibility = View.INVISIBLE
        // A bitmap that is already available is shown at once. loadSeatMap below may replace it
        // later with a drawable or a bitmap.
        val seatSpecificBitmap = SeatImageLoader.getSeatMapBitmap(seat)
        if (seatSpecificBitmap != null) {
            requireView().findViewById<ImageView>(ViewIds.seatSpecificMapImage).setImageBitmap(seatSpecificBitmap)
        }

        // When reached through bindSeat this is always true, because hasSeatSpecificMap checks the
        // same field.
        if (seat.seatSpecificMapImageUrl != null) {
            // The callbacks can arrive after the view is gone. They reach the ImageView through
            // view?, so in that case nothing is set.
            SeatImageLoader.loadSeatMap(seat, object : SeatImageLoader.ImageCallback {
                override fun onDrawableLoaded(drawable: Drawable?) {
                    if (drawable != null) {
                        view?.findViewById<ImageView>(ViewIds.seatSpecificMapImage)?.setImageDrawable(
                            drawable
                        )
                    }

                }

                override fun onBitmapLoaded(bitmap: Bitmap) {
                    if (bitmap != null) {
                        view?.findViewById<ImageView>(ViewIds.seatSpecificMapImage)?.setImageBitmap(bitmap)

                    }
                }
            })
        }

        // Swaps to the street map. Unlike the opening state, the seat-map container becomes GONE
        // here.
        requireView().findViewById<Button>(ViewIds.viewStreetMapButton).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(ViewIds.seatSpecificMapContainer).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.googleMapViewContainer).visibility = View.VISIBLE

        }
        requireView().findViewById<Button>(ViewIds.viewSeatMapButton).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(ViewIds.seatSpecificMapContainer).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.googleMapViewContainer).visibility = View.INVISIBLE


        }
    }

    /**
     * The key for the MapView's nested state bundle inside the fragment's saved instance state.
     * onCreateView and onSaveInstanceState have to use the same key.
     */
    private val mapViewBundleKey = "MapViewBundleKey"

    override fun onDestroyView() {
        // The MapView is destroyed before super.onDestroyView, while the view is still there to
        // look it up. onPause likewise forwards before super.
        view?.findViewById<MapView>(ViewIds.googleMapView)?.onDestroy()
        super.onDestroyView()

    }

    /**
     * Markers are added only for tickets that have not been transferred and only when a venue is
     * known. Otherwise the map keeps its default camera and has no markers.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (!seat.isTransferred && venue != null) {
            addMapMarkers(googleMap, uberConfiguration)
        }
    }

    /**
     * A null map does nothing. Otherwise the camera centres on the venue and one marker is added
     * per available perk: the entrance pin, an Uber pickup marker when the seat has an Uber code
     * and a configuration exists, and the parking marker when the parking pass has one.
     */
    private fun addMapMarkers(map: GoogleMap?, uberConfig: UberConfiguration?) {

        if (map != null) {
            val uiSettings = map.getUiSettings()

            uiSettings.setMapToolbarEnabled(false)
            // venue is non-null here only because onMapReady checked it just before. Calling this
            // from anywhere else without that check would throw.
            val latitude = venue!!.latitude
            val longitude = venue!!.longitude
            val venueLocation = LatLng(latitude, longitude)

            // Zoom level 17 frames the area around the venue, close enough for the markers near
            // the entrance to be told apart.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(venueLocation, 17f))

            entrance?.mapInfo?.pinLocation()?.let {
                map.addZensaDexPerkMarker(
                    EntryMethod.ENTRANCE,
                    it
                )
            }

            if (seat.uberCode != null && uberConfig != null) {
                val latitude = uberConfig.latitude
                val longitude = uberConfig.longitude
                val location = LatLng(latitude, longitude)
                map.addZensaDexPerkMarker(EntryMethod.UBER, location)
            }

            seat.parkingPass?.map?.marker?.let {
                map.addZensaDexPerkMarker(
                    EntryMethod.PARKING,
                    it.location.toLatLng()
                )
            }

        }
    }

    /**
     * onStart and onResume forward to the MapView after super, and onStop after super as well.
     * onPause forwards before super, mirroring the order of onDestroyView.
     */
    override fun onResume() {
        super.onResume()

        view?.findViewById<MapView>(ViewIds.googleMapView)?.onResume()
    }

    override fun onStart() {
        super.onStart()

        view?.findViewById<MapView>(ViewIds.googleMapView)?.onStart()
    }

    override fun onStop() {
        super.onStop()

        view?.findViewById<MapView>(ViewIds.googleMapView)?.onStop()
    }

    override fun onPause() {
        view?.findViewById<MapView>(ViewIds.googleMapView)?.onPause()
        super.onPause()
    }

    /**
     * The low-memory signal is passed on so the MapView can free its own cached data.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(ViewIds.googleMapView)?.onLowMemory()
    }

}
