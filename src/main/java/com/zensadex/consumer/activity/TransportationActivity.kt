/*
 * Shows the transportation perk (Uber code, parking pass, or a choice between them) for one seat
 * of an event, with a map marker and a ticket summary. onCreate uses cached booking data when both
 * it and the current user are available; otherwise loadTransportationData starts five fetches and
 * waits for all of them. Both paths end in applySeatDetails, which sets seatLoaded. The map is
 * drawn only once seatLoaded is true and onMapReady has supplied the map, so either can happen
 * first. updateTicketSummary picks the fragment to show; a successful reservation reruns it and
 * sets an OK result carrying the seat.
 */
package com.zensadex.consumer.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.zensadex.consumer.R
import com.zensadex.consumer.model.EntryMethod
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.async.ParkingPassRepository
import com.zensadex.consumer.api.async.UberCodeRepository
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.ParkingPass
import com.zensadex.consumer.api.model.TicketSummary
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberCode
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.util.addZensaDexPerkMarker
import com.zensadex.consumer.util.getExternalNavigationIntent
import com.zensadex.consumer.fragments.fragmentHelper
import com.zensadex.consumer.fragment.BaseFragment
import com.zensadex.consumer.fragment.ParkingPassFragment
import com.zensadex.consumer.fragment.TransportationSelectFragment
import com.zensadex.consumer.fragment.TransportationUberFragment
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.model.EventFetcher
import com.zensadex.consumer.ui.SnackbarHelper

/**
 * Acts as the map-ready callback and as the listener for the selection and Uber fragments, so
 * those fragments report user choices back here.
 */
class TransportationActivity : ZensaDexActivity(),
    OnMapReadyCallback,
    TransportationSelectFragment.TransportationSelectionListener,
    TransportationUberFragment.UberListener{

    private lateinit var mapFragment: SupportMapFragment
    /**
     * Stays null until onMapReady; isMapReady checks it together with seatLoaded.
     */
    private var googleMap: GoogleMap? = null

    /**
     * The lateinit fields below are assigned either synchronously in onCreate or in fetch
     * callbacks, and must not be read before applySeatDetails runs.
     */
    private lateinit var user: User

    private lateinit var event: Event
    private lateinit var seats: List<UserSeat>
    private lateinit var userSeat: UserSeat

    private lateinit var transportationOptions: TransportationOptions
    private var uberConfiguration: UberConfiguration? = null

    private var uberCode: UberCode? = null
    private var parkingPass: ParkingPass? = null

    private lateinit var ticketSummary: TicketSummary

    /**
     * Null until the first showPerkFragment, which uses it to choose between adding and replacing.
     * updateMap reads it to size the map padding.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Becomes true in applySeatDetails. It is the second half of the isMapReady condition.
     */
    private var seatLoaded = false
    private var mapSetUp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_map_perk)

        mapFragment =
            supportFragmentManager.findFragmentById(R.id.googleMapFragment) as SupportMapFragment
        // onMapReady arrives asynchronously, possibly before or after the seat data is ready.
        mapFragment.getMapAsync(this)

        // Throws if the intent has no extras or no public event id.
        val args = ActivityArgs(intent)

        val currentUser = ZensaDexApi.instance.currentUserSync

        val eventBooking = SeatImageLoader.buildEventModel(args.publicEventId)

        // Falls back to network loading when either the cached user or the cached booking is
        // missing.
        if (currentUser == null || eventBooking == null) {
            loadTransportationData(args)
        } else {
            user = currentUser

            seats = eventBooking.seats
            val desiredTicketsViewFilter = args.desiredTicketsViewFilter
            // Seats are filtered by the requested view filter before a seat is chosen, so seatId
            // must match a seat that survives the filter.
            val eventShowSeatsState = desiredTicketsViewFilter.toShowSeatsState(seats)
            seats = eventShowSeatsState.filterSeats(seats)
            // If seatId matches no remaining seat, or the list is empty, the non-null assertion
            // throws.
            userSeat = if (args.seatId != null) {
                seats.find {
                    it.id == args.seatId
                }!!
            } else {
                seats.firstOrNull()!!
            }

            transportationOptions = eventBooking.transportationOptions
            uberConfiguration = eventBooking.uberConfiguration

            event = eventBooking.event

            // Runs synchronously here, so seatLoaded is already true by the time onMapReady can
            // fire.
            applySeatDetails()
        }
    }

    private fun loadTransportationData(args: ActivityArgs) {
        val eventFetcher = EventFetcher(args.publicEventId)

        eventFetcher.fetchUsersSeats(object : ResultCallback<UsersSeatsResponse> {
            override fun onSuccess(status: Int, result: UsersSeatsResponse) {
                 // A null userSeats list aborts with an exception instead of treating it as zero
                 // seats.
                 seats = result.userSeats ?: throw IllegalArgumentException("UsersSeatsResponse not found")
                val desiredTicketsViewFilter = args.desiredTicketsViewFilter
                val eventShowSeatsState = desiredTicketsViewFilter.toShowSeatsState(seats)
                seats = eventShowSeatsState.filterSeats(seats)
                // Uses the same seat selection rule as the cached path in onCreate.
                userSeat = if (args.seatId != null) {
                    seats.find {
                        it.id == args.seatId
                    }!!
                } else {
                    seats.firstOrNull()!!
                }
            }
        })

        eventFetcher.fetchTransportationOptions(object: ResultCallback<TransportationOptions> {
            override fun onSuccess(status: Int, result: TransportationOptions) {
                transportationOptions = result
            }
        })

        eventFetcher.fetchUberConfiguration(object: ResultCallback<UberConfiguration?> {
            override fun onSuccess(status: Int, result: UberConfiguration?) {
                uberConfiguration = result
            }
        })

        eventFetcher.fetchEvent(object: ResultCallback<Event> {
            override fun onSuccess(status: Int, result: Event) {
                event = result
            }
        })

        eventFetcher.fetchUser(object : ResultCallback<User> {
            override fun onSuccess(status: Int, result: User) {
                user = result
            }
        })

        // Runs after every fetch has reported. Seat details are applied only when no fetch failed,
        // relying on the success callbacks having filled the lateinit fields.
        eventFetcher.whenAllFetched { errors ->
            if (errors.isEmpty()) {
                applySeatDetails()
            } else {
                // Only the first error is shown. Dismissing the snackbar finishes the activity,
                // since the screen cannot work without the data.
                val error = errors.first()

                val parentView : View = findViewById(android.R.id.content)
                val snackbar = SnackbarHelper.createErrorSnackbar(
                    parentView,
                    error)

                snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar?>() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        super.onDismissed(transientBottomBar, event)

                        finish()
                    }
                })

                snackbar.show()
            }
        }
    }

    /**
     * Shared final step for both loading paths. It sets seatLoaded, derives the perk state from
     * the chosen seat and then renders.
     */
    private fun applySeatDetails() {
        seatLoaded = true

        uberCode = userSeat.uberCode
        parkingPass = userSeat.parkingPass

        // ticketIndex is the zero-based position of the seat in the filtered list. For the third
        // of five seats, buildFromSeat receives index 2 and total 5.
        val ticketIndex = seats.indexOf(userSeat)
        val totalTickets = seats.size
        ticketSummary = TicketSummary.Factory.buildFromSeat(ticketIndex, totalTickets, userSeat)

        // Must come before updateMapIfReady, because updateTicketSummary sets currentFragment,
        // which the map padding listener reads.
        updateTicketSummary()

        updateMapIfReady()
    }

    private fun updateMapIfReady() {
        if (isMapReady()) {
            updateMap()
        }
    }

    private fun isMapReady(): Boolean {
        return googleMap != null && seatLoaded
    }

    /**
     * May run more than once (from onMapReady, setMapVisible and after reservations), so it clears
     * old markers first.
     */
    private fun updateMap() {
        googleMap?.clear()
        googleMap?.uiSettings?.setMapToolbarEnabled(false)

        var markerType: EntryMethod? = null
        var nullableMarkerLocation: LatLng? = null
        var nullableCenter: LatLng? = null
        // Default zoom, used when neither the Uber map nor the parking map supplies one.
        var zoom = 17.0

        // generate map markers from the Uber map info
        if (uberCode != null && uberConfiguration?.map != null) {
            val mapInfo = uberConfiguration!!.map!!

            // set Uber marker
            mapInfo.marker?.let {
                markerType = EntryMethod.UBER
                nullableMarkerLocation = it.location.toLatLng()
            }

            // set map center for fallback
            nullableCenter = mapInfo.center.toLatLng()
            zoom = mapInfo.zoomLevel.toDouble()
        }

        // try to show parking marker if no Uber marker or push warning about unavailability
        if (parkingPass?.map != null) {
            val parkingMapInfo = parkingPass!!.map!!

            // only show parking if no Uber marker available
            if (nullableMarkerLocation == null && parkingMapInfo.marker != null) {
                markerType = EntryMethod.PARKING
                nullableMarkerLocation = parkingMapInfo.marker.location.toLatLng()
            }

            // The alert appears on every updateMap call while the parking map lacks a marker.
            if (parkingMapInfo.marker == null) {
                createAlertFactory(this)
                    .okay("Parking Location", "An exact parking location has not been set yet. Please check back a week or two before the event.")
                    .show()
            }

            // prefer Uber center, but fall back to parking center
            if (nullableCenter == null) {
                // only set center here if it hasn't been set yet
                nullableCenter = parkingMapInfo.center.toLatLng()
                zoom = parkingMapInfo.zoomLevel.toDouble()
            }
        }

        // With no marker location, nothing is drawn and the camera is not moved.
        if (nullableMarkerLocation != null && markerType != null) {
            // set a default center if no center is available
            if (nullableCenter == null) {
                // Centers on the marker itself when neither map info provides a center.
                nullableCenter = nullableMarkerLocation
            }

            // Non-null copies let the listener and click lambdas below capture stable values
            // instead of the mutable vars.
            @Suppress("NAME_SHADOWING")
            val markerType = markerType!!

            @Suppress("NAME_SHADOWING")
            val markerLocation = nullableMarkerLocation!!

            @Suppress("NAME_SHADOWING")
            val center = nullableCenter!!

            googleMap?.addZensaDexPerkMarker(markerType, markerLocation)

            // Pads the map so the camera centers within the area the perk card leaves visible.
            // Left padding is the card's left edge, right padding is the gap between the card and
            // the content root's right edge, and bottom padding is the card's top offset.
            val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        //remove to prevent repeated layout adjustments
                        currentFragment!!.view!!.viewTreeObserver!!.removeOnGlobalLayoutListener(this)

                        googleMap?.setPadding(
                            currentFragment!!.view!!.left,
                            0,
                            getContentRoot().right - currentFragment!!.view!!.right,
                            currentFragment!!.view!!.top
                        )

                        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom.toFloat()))
                    }
                }

            // If the fragment's view does not exist yet, registration waits until the fragment
            // reports onPageReady.
            if (currentFragment?.view == null) {
                currentFragment?.setViewCreatedListener(object : BaseFragment.ViewCreatedListener {
                    override fun onPageReady() {
                        currentFragment?.view?.viewTreeObserver?.addOnGlobalLayoutListener(
                            globalLayoutListener
                        )
                    }
                })
            } else {
                currentFragment?.view?.viewTreeObserver?.addOnGlobalLayoutListener(
                    globalLayoutListener
                )
            }

            // Directions go to the marker location that was shown, whether it is the Uber or the
            // parking marker.
            findViewById<ImageView>(R.id.getDirectionsButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = googleMap?.getExternalNavigationIntent(markerLocation)
                    startActivity(intent)
                }
            })
        }

        // Hides directions whenever no marker could be placed.
        if (nullableMarkerLocation == null) {
            findViewById<ImageView>(R.id.getDirectionsButton).visibility = View.GONE
        }

        mapSetUp = true
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map

        // Draws only if seat data is already loaded; otherwise applySeatDetails will draw later.
        updateMapIfReady()
    }

    /**
     * Used when no perk is held yet, so there is no location to show.
     */
    private fun showNoMapImage() {
        mapFragment.view?.visibility = View.GONE

        findViewById<ImageView>(R.id.getDirectionsButton).visibility = View.GONE
        findViewById<FrameLayout>(R.id.noMapImage).visibility = View.VISIBLE
    }

    /**
     * The map itself is always made visible here. The flag controls only the directions button,
     * and the map is then redrawn.
     */
    private fun setMapVisible(mapVisible: Boolean) {
        mapFragment.view?.visibility = View.VISIBLE

        findViewById<ImageView>(R.id.getDirectionsButton).visibility = if (mapVisible) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.noMapImage).visibility = View.GONE

        updateMapIfReady()
    }

    /**
     * Fills in the ticket text, then picks the perk view in this order: held Uber code with
     * config, held parking pass, no option offered (finish), Uber as the only option, or the
     * selection fragment.
     */
    private fun updateTicketSummary() {
        findViewById<TextView>(R.id.ticketSummaryTicketTextView).text =
            getString(R.string.ticketSummaryTicketValue, ticketSummary.ticketNumber, ticketSummary.totalTickets)
        findViewById<TextView>(R.id.ticketSummarySectionTextView).text = ticketSummary.section
        findViewById<TextView>(R.id.ticketSummaryRowTextView).text = ticketSummary.row
        findViewById<TextView>(R.id.ticketSummarySeatTextView).text = ticketSummary.seatNumber

        if (uberCode != null && uberConfiguration != null) {
            showPerkFragment(createUberFragment(uberCode!!, uberConfiguration!!))
            // The map stays visible while the directions button is hidden for Uber.
            setMapVisible(false)
        } else if (parkingPass != null) {
            val parkingPass = parkingPass!!

            showPerkFragment(
                createParkingFragment(
                    parkingPass.code,
                    parkingPass.barcodeUrl,
                    parkingPass.description,
                    parkingPass.name,
                    parkingPass.deliveryType
                )
            )

            // Directions are offered only when the parking map has an exact marker.
            val mapVisible = parkingPass.map?.marker != null
            setMapVisible(mapVisible)
        } else if (!transportationOptions.parkingEnabled && uberConfiguration == null) {
            finish()
        } else {
            if (!transportationOptions.parkingEnabled) {
                // Uber is the only choice, so the user is asked right away, and cancelling closes
                // the activity.
                showUberConfirmation(true)
                showNoMapImage()
            } else {
                showPerkFragment(TransportationSelectFragment.newInstance(transportationOptions, uberConfiguration))
                showNoMapImage()
            }
        }
    }

    override fun onUberSelected() {
        showUberConfirmation(false)
    }

    /**
     * finishOnCancel is true when Uber is the only option. It is false when the user came from the
     * selection fragment, so cancelling there returns to the choices.
     */
    private fun showUberConfirmation(finishOnCancel: Boolean) {
        createAlertFactory(this)
            .forContinueCancel(
                title = "Choose Uber?",
                body = "Please confirm that you would like to apply your transportation credit to a ride with Uber.",
                onContinue = { reserveUberCode() },
                onCancel = if (finishOnCancel) ({ finish() }) else ({ })
            )
            .show()
    }

    override fun onParkingSelected() {
        createAlertFactory(this)
            .forContinueCancel(
                title = "Reserve parking?",
                body = "Please confirm that you would like to apply your transportation credit to a parking space.",
                onContinue = { reserveParking() }
            )
            .show()
    }

    override fun onUberAuthenticated() {
        finishWithResult()
    }

    /**
     * The progress dialog is dismissed on both outcomes. On success the new pass is stored and the
     * perk view is re-rendered before the OK result is set.
     */
    private fun reserveParking() {
        val progressDialog = ProgressDialog.show(this, "Reserving Pass", "Please wait...")
        ParkingPassRepository.getInstance().reserveParkingPass(userSeat.id, object : ResultCallback<ParkingPass> {
            override fun onSuccess(status: Int, result: ParkingPass) {
                progressDialog.dismiss()
                parkingPass = result
                updateTicketSummary()
                finishWithResult()
            }

            override fun onFailure(error: ZensaDexError) {
                progressDialog.dismiss()
                createAlertFactory(this@TransportationActivity)
                    .forError(error)
                    .show()
            }
        })
    }

    /**
     * Follows the same flow as reserveParking. The stored code makes updateTicketSummary switch to
     * the Uber fragment.
     */
    private fun reserveUberCode() {
        val progressDialog = ProgressDialog.show(this, "Reserving Uber", "Please wait...")
        UberCodeRepository.getInstance().reserveUberCode(userSeat.id, object : ResultCallback<UberCode> {
            override fun onSuccess(status: Int, result: UberCode) {
                progressDialog.dismiss()
                uberCode = result
                updateTicketSummary()
                finishWithResult()
            }

            override fun onFailure(error: ZensaDexError) {
                progressDialog.dismiss()
                createAlertFactory(this@TransportationActivity)
                    .forError(error)
                    .show()
            }
        })
    }

    /**
     * Requires event and userSeat to be initialised.
     */
    private fun createUberFragment(
        uberCode: UberCode,
        uberConfiguration: UberConfiguration
    ): TransportationUberFragment {

        return TransportationUberFragment.newInstance(
            uberCode,
            userSeat,
            uberConfiguration,
            event
        )
    }

    /**
     * Passes the pass fields and the user's name and email to the fragment as argument entries
     * under fixed keys. Reading user here requires it to be initialised.
     */
    private fun createParkingFragment(
        code: String?,
        barcodeUrl: String?,
        description: String?,
        name: String?,
        deliveryType: String?
    ): ParkingPassFragment {

        val fragment = ParkingPassFragment()
        val args = Bundle()

        args.putSerializable("PARKING_PASS_CODE", code)
        args.putSerializable("PARKING_PASS_BARCODE_URL", barcodeUrl)
        args.putSerializable("PARKING_PASS_DESCRIPTION", description)
        args.putSerializable("PARKING_PASS_NAME", name)
        args.putSerializable("PARKING_PASS_DELIVERY_TYPE", deliveryType)

        args.putSerializable("USER_EMAIL", user.email)
        args.putSerializable("USER_FIRSTNAME", user.firstName)
        args.putSerializable("USER_LASTNAME", user.lastName)
        fragment.arguments = args

        return fragment
    }

    /**
     * The first fragment is added and later ones replace it in the same container.
     */
    private fun showPerkFragment(fragment: BaseFragment) {
        val containerId = findViewById<FrameLayout>(R.id.perkCardFragmentContainer).id
        if (currentFragment == null) {
            fragmentHelper(this).addFragment(containerId, fragment)
        } else {
            fragmentHelper(this).replaceFragment(containerId, fragment)
        }
        currentFragment = fragment
    }

    /**
     * Sets RESULT_OK with the seat but does not call finish, so the activity stays open showing
     * the new perk.
     */
    fun finishWithResult() {
        val resultIntent = Intent()

        ResultArgs.create(userSeat).addToIntent(resultIntent)

        setResult(Activity.RESULT_OK, resultIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the current perk fragment, if one is shown.
        if(currentFragment != null){
            currentFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Wraps the result bundle. The seat is read when the object is built, so constructing it from
     * a bundle without the seat key fails.
     */
    class ResultArgs(private val bundle: Bundle) {
        val seat: UserSeat = bundle.getSerializable("com.zensadex.consumer.activity.TransportationActivity.response.SEAT") as UserSeat

        fun addToIntent(intent: Intent) {
            intent.putExtras(bundle)
        }

        /**
         * Builds the bundle that finishWithResult attaches to the result intent.
         */
        companion object Factory {
            fun create(userSeat: UserSeat): ResultArgs {
                val bundle = Bundle()
                bundle.putSerializable("com.zensadex.consumer.activity.TransportationActivity.response.SEAT", userSeat)
                return ResultArgs(bundle)
            }
        }
    }

    /**
     * Reads the launch extras eagerly. A missing event id or a missing filter fails at
     * construction.
     */
    private class ActivityArgs(private val bundle: Bundle) {
        val publicEventId: String = bundle.getString("com.zensadex.consumer.activity.TransportationActivity.PUBLIC_EVENT_ID_EXTRA")!!
        /**
         * containsKey separates an absent seat id from a stored 0, so no seat id means the first
         * filtered seat is used.
         */
        val seatId: Long? = if (bundle.containsKey("com.zensadex.consumer.activity.TransportationActivity.SEAT_ID_EXTRA")) bundle.getLong("com.zensadex.consumer.activity.TransportationActivity.SEAT_ID_EXTRA") else null
        val desiredTicketsViewFilter: SeatDisplayQuery = bundle.getSerializable("com.zensadex.consumer.activity.TransportationActivity.EXTRA_DESIRED_TICKETS_VIEW_FILTER") as SeatDisplayQuery

        constructor(intent: Intent): this(intent.extras!!)

        fun addToIntent(intent: Intent) {
            intent.putExtras(bundle)
        }

        /**
         * Writes the seat id only when it is non-null, matching the containsKey check on the read
         * side.
         */
        companion object Factory {
            fun create(publicEventId: String, seatId: Long?, desiredTicketsViewFilter: SeatDisplayQuery): ActivityArgs {
                val bundle = Bundle()
                bundle.putSerializable("com.zensadex.consumer.activity.TransportationActivity.PUBLIC_EVENT_ID_EXTRA", publicEventId)
                if (seatId != null) {
                    bundle.putLong("com.zensadex.consumer.activity.TransportationActivity.SEAT_ID_EXTRA", seatId)
                }
                bundle.putSerializable("com.zensadex.consumer.activity.TransportationActivity.EXTRA_DESIRED_TICKETS_VIEW_FILTER", desiredTicketsViewFilter)
                return ActivityArgs(bundle)
            }
        }
    }

    companion object {
        /**
         * Entry point for callers. It writes the extras under the same keys that ActivityArgs
         * reads in onCreate.
         */
        fun createIntent(context: Context, publicEventId: String, seatId: Long?, desiredTicketsViewFilter: SeatDisplayQuery): Intent {
            val intent = Intent(context, TransportationActivity::class.java)
            ActivityArgs.create(publicEventId, seatId, desiredTicketsViewFilter).addToIntent(intent)
            return intent
        }
    }
}
