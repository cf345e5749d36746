/*
 * Shows one event's entrance on a map together with a summary of the chosen ticket. onCreate reads
 * the event id and an optional seat id, from saved state or from the launching intent.
 * loadEntrance then fetches the seats and the entrance separately, using a synchronous result when
 * the API returns one and otherwise waiting on an async callback. applySeats and applyEntrance
 * each store their data and call refreshIfReady, so renderContent runs only once both seats and
 * entrance are set, whichever arrives last. Rendering adds the perk card and requests the map;
 * onMapReady then places the marker and pads the camera around the card. A load error shows one
 * snackbar that finishes the activity when dismissed.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.Entrance
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.ZensaDexErrorMessage
import com.zensadex.consumer.api.model.TicketSummary
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import com.zensadex.consumer.fragment.EntranceFragment
import com.zensadex.consumer.fragments.fragmentHelper
import com.zensadex.consumer.model.EntryMethod.ENTRANCE
import com.zensadex.consumer.util.addZensaDexPerkMarker
import com.zensadex.consumer.util.getExternalNavigationIntent
import com.zensadex.consumer.ui.SnackbarHelper

class EntranceActivity: ZensaDexActivity(), OnMapReadyCallback {
    private var entrance : Entrance? = null
    private var ticketSummary : TicketSummary? = null
    private var perkCard: Fragment? = null
    private var mapFragment: SupportMapFragment? = null
    private var publicEventId: String? = null
    private var seatId: Long? = null
    /**
     * Set by applySeats; together with entrance it gates rendering in isDataReady.
     */
    private var seats : List<UserSeat>? = null
    private var userSeat : UserSeat? = null
    /**
     * Holds the single error snackbar, so a second failure does not stack another one.
     */
    private var snackbar: Snackbar? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // publicEventId is set in onCreate before any state can be saved. The seat id is written
        // only when one was chosen, so its absence restores as null.
        outState.putString(PUBLIC_EVENT_ID_SAVED_STATE, publicEventId!!)
        if (seatId != null) {
            outState.putLong(SEAT_ID_EXTRA_SAVED_STATE, seatId!!)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_perk)
        mapFragment = supportFragmentManager.findFragmentById(R.id.googleMapFragment) as SupportMapFragment
        // Saved state takes precedence over the intent, so a recreated activity keeps its event
        // and seat. The presence of the seat key decides between a Long and null.
        var args : EntranceArgs?
        if (savedInstanceState != null) {
            args = EntranceArgs.createArgs(savedInstanceState.getString(PUBLIC_EVENT_ID_SAVED_STATE)!!,
                                          if (savedInstanceState.containsKey(SEAT_ID_EXTRA_SAVED_STATE)) savedInstanceState.getLong(SEAT_ID_EXTRA_SAVED_STATE) else null)
        } else {
            args = EntranceArgs(intent)
        }
        publicEventId = args.publicEventId
        seatId = args.seatId
        loadEntrance()
    }

    private fun loadEntrance() {
        // A non-null synchronous result skips the network call; a null one falls back to fetching
        // the seats asynchronously.
        val usersSeatsResponse = ZensaDexApi.instance.getUserSeatsSync(publicEventId!!)
        if (usersSeatsResponse != null) {
            applySeats(usersSeatsResponse, seatId)
        } else {
            ZensaDexApi.instance.getUserSeatsAsync(publicEventId!!, false, object : ResultCallback<UsersSeatsResponse> {
                override fun onSuccess(code: Int, result: UsersSeatsResponse) {
                    applySeats(result, seatId)
                }

                override fun onFailure(e: ZensaDexError) {
                    showErrorSnackbar(e)
                }
            })
        }

        // The entrance loads independently of the seats, so the two results may arrive in either
        // order.
        val entranceSync = ZensaDexApi.instance.getEntranceSync(publicEventId!!)
        if (entranceSync != null) {
            applyEntrance(entranceSync)
        } else {
            ZensaDexApi.instance.getEntranceAsync(publicEventId!!, object : ResultCallback<Entrance?> {
                override fun onSuccess(code: Int, result: Entrance?) {
                    // A successful call with a null body is reported as an error carrying the same
                    // status code. It therefore hides the map and ends the activity on dismissal
                    // like any other failure.
                    result?.let { applyEntrance(it) }
                        ?: showErrorSnackbar(ZensaDexError(code, listOf(ZensaDexErrorMessage("This event has no entrance information.")), null))
                }

                override fun onFailure(e: ZensaDexError) {
                    showErrorSnackbar(e)
                }
            })
        }
    }

    /**
     * userSeats must be non-null or this throws. With seatId the seat must be in the list,
     * otherwise find returns null and the !! throws. Without seatId the first seat is used, which
     * throws on an empty list.
     */
    private fun applySeats(usersSeatsResponse: UsersSeatsResponse, seatId: Long?) {
        var userSeats : List<UserSeat>
        var selectedSeat : UserSeat
        if (usersSeatsResponse.userSeats != null) {
            userSeats = usersSeatsResponse.userSeats!!
            seats = userSeats
            if (seatId != null) {
                selectedSeat = userSeats.find { seat -> seat.id == seatId }!!
            } else {
                selectedSeat = userSeats.first()
            }
        } else {
            throw IllegalArgumentException("UsersSeatsResponse not found")
        }
        userSeat = selectedSeat
        // indexOf gives a zero-based position. For example, the second of three seats passes
        // ticketNumber 1 and totalTickets 3 to buildFromSeat.
        val ticketNumber = seats!!.indexOf(userSeat)
        val totalTickets = seats!!.size
        ticketSummary = TicketSummary.Factory.buildFromSeat(ticketNumber, totalTickets, userSeat!!)
        refreshIfReady()
    }

    private fun applyEntrance(entrance: Entrance) {
        this.entrance = entrance
        refreshIfReady()
    }

    private fun isDataReady(): Boolean {
        // This checks seats rather than ticketSummary; applySeats sets both before calling
        // refreshIfReady.
        return entrance != null && seats != null
    }

    private fun refreshIfReady() {
        if (isDataReady()) renderContent()
    }

    private fun showErrorSnackbar(e: ZensaDexError) {
        // Only the first error creates a snackbar, and later errors just hide the map again.
        // Dismissing the snackbar in any way finishes the activity.
        if (snackbar == null) {
            val container = findViewById<View>(android.R.id.content)
            snackbar = SnackbarHelper.createErrorSnackbar(container, e)
            snackbar?.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    finish()
                }
            })
            snackbar?.show()
        }
        showNoMap()
    }

    private fun showNoMap() {
        // The map fragment's view can be null before it is created; in that case only the button
        // and the placeholder change.
        mapFragment!!.view?.visibility = View.GONE
        (findCachedView(R.id.getDirectionsButton) as ImageView).visibility = View.GONE
        (findCachedView(R.id.noMapImage) as FrameLayout).visibility = View.VISIBLE
    }

    private fun showMap() {
        mapFragment!!.view?.visibility = View.VISIBLE
        (findCachedView(R.id.getDirectionsButton) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.noMapImage) as FrameLayout).visibility = View.GONE
    }

    private fun renderContent() {
        showMap()
        // perkCard is set here before the map is requested, because configureMap reads it when
        // onMapReady fires.
        addPerkCard(entrance!!)
        mapFragment!!.getMapAsync(this)
        (findCachedView(R.id.ticketSummaryTicketTextView) as TextView).text = getString(R.string.ticketSummaryTicketValue, ticketSummary!!.ticketNumber, ticketSummary!!.totalTickets)
        (findCachedView(R.id.ticketSummarySectionTextView) as TextView).text = ticketSummary!!.section
        (findCachedView(R.id.ticketSummaryRowTextView) as TextView).text = ticketSummary!!.row
        (findCachedView(R.id.ticketSummarySeatTextView) as TextView).text = ticketSummary!!.seatNumber
    }

    private fun addPerkCard(entrance: Entrance) {
        val perkFragmentContainer = findCachedView(R.id.perkCardFragmentContainer) as FrameLayout
        val fragmentContainerId =  perkFragmentContainer.id
        // Each render adds a new fragment, and perkCard keeps only the latest one for map padding.
        perkCard = EntranceFragment.newInstance(entrance)
        fragmentHelper(this).addFragment(fragmentContainerId, perkCard!!)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // entrance is non-null here because getMapAsync is only called from renderContent, after
        // isDataReady passed.
        configureMap(entrance!!, googleMap)
    }

    private fun configureMap(mapPerk: Entrance, googleMap: GoogleMap?) {
        val marker = mapPerk.mapInfo.pinLocation()
        val centerLatLng = mapPerk.mapInfo.centerLocation()
        val zoomLevel = mapPerk.mapInfo.zoomLevel.toDouble()
        if (marker != null && googleMap != null) {
            googleMap.addZensaDexPerkMarker(ENTRANCE, marker)
        }

        // Turns off the Google Maps toolbar shown on marker tap; navigation goes through the
        // directions button instead.
        googleMap?.uiSettings?.setMapToolbarEnabled(false)

        // The camera move waits for the card's layout, since its bounds are needed for the
        // padding. If the card has no view yet, no listener is added and the camera is not moved.
        val viewTreeObserver = perkCard!!.view?.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener on its first call sets padding and camera once, not on
                // every later layout pass.
                perkCard!!.view!!.viewTreeObserver.removeOnGlobalLayoutListener(this)

                if (googleMap != null) {
                    // Pad the map by the perk card's position
                    val perkLeft = perkCard!!.view!!.left
                    // Right padding is the gap between the card's right edge and the content
                    // root's right edge; for example, root right 1080 and card right 1040 give 40
                    // px. Left padding is the card's left edge, and bottom padding is the card's
                    // top offset.
                    val right = (getContentRoot().right) - (perkCard!!.view!!.right)
                    val perkTop = perkCard!!.view!!.top
                    googleMap.setPadding(perkLeft, 0, right, perkTop)
                }

                // Moving the camera after setting padding centers the location within the padded
                // area rather than the whole map view.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel.toFloat()))
            }
        })

        (findCachedView(R.id.getDirectionsButton) as ImageView).setOnClickListener {
            // Without a pin location the button does nothing.
            if (marker != null) {
                val intent = if (googleMap != null) {
                    googleMap.getExternalNavigationIntent(marker)
                } else {
                    null
                }
                startActivity(intent)
            }
        }
    }

    private val viewCache = HashMap<Int, View?>()
    /**
     * Caches lookups by id. A null result is stored as null and is looked up again on the next
     * call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    companion object IntentFactory {
        private const val PUBLIC_EVENT_ID = "com.zensadex.consumer.activity.EntranceActivity.PUBLIC_EVENT_ID"
        /**
         * Saved state uses its own keys. onCreate reads them and rebuilds an EntranceArgs that
         * stores the values under the intent-extra keys.
         */
        private const val PUBLIC_EVENT_ID_SAVED_STATE = "${PUBLIC_EVENT_ID}_SAVED_STATE"
        private const val SEAT_ID_EXTRA = "com.zensadex.consumer.activity.EntranceActivity.SEAT_ID_EXTRA"
        private const val SEAT_ID_EXTRA_SAVED_STATE = "${SEAT_ID_EXTRA}_SAVED_STATE"

        /**
         * A null seatId leaves the seat extra out, so applySeats later selects the first seat.
         */
        fun createIntent(inContext: Context, publicEventId: String, seatId: Long?): Intent {
            val intent = Intent(inContext, EntranceActivity::class.java)
            EntranceArgs.createArgs(publicEventId, seatId).applyTo(intent)
            return intent
        }
    }

    /**
     * Wraps a Bundle keyed by the intent-extra keys; createIntent and both onCreate paths share
     * it.
     */
    private class EntranceArgs(private val bundle: Bundle) {

        /**
         * The launching intent must carry extras, otherwise construction throws here.
         */
        constructor(intent: Intent) : this(intent.extras!!)

        fun applyTo(intent: Intent) {
            intent.putExtras(bundle)
        }

        /**
         * Read at construction, so a bundle without the event id fails immediately.
         */
        val publicEventId: String = bundle.getString(PUBLIC_EVENT_ID)!!
        val seatId : Long? = if (bundle.containsKey(SEAT_ID_EXTRA)) bundle.getLong(SEAT_ID_EXTRA) else null

        companion object ArgsFactory {
            fun createArgs(publicEventId: String, seatId: Long?): EntranceArgs {
                val bundle = Bundle().apply {
                    putString(PUBLIC_EVENT_ID, publicEventId)
                    if (seatId != null) putLong(SEAT_ID_EXTRA, seatId)
                }
                return EntranceArgs(bundle)
            }
        }
    }
}
