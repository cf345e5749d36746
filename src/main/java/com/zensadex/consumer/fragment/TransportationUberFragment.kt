/*
 * Shows one seat's Uber credit for an event and moves the user through three stages: connecting an
 * Uber account, redeeming the seat's code, then opening a ride request to the venue. The arguments
 * bundle built by newInstance is read back in onViewCreated, and setupButtons chooses the one
 * button to show from the stored Uber access token and the code's applied flag. Redemption first
 * goes through UberVoucherRedeemer, then asks UberCodeRepository to mark the code applied, and on
 * success replaces uberCode and reruns setupButtons. The LoginManager is kept in a field so
 * onActivityResult can pass login results back to it, and the hosting activity must implement
 * UberListener.
 */
package com.zensadex.consumer.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.UberVoucherRedeemer
import com.zensadex.consumer.api.UberVoucherRedeemer.RedeemVoucherError
import com.zensadex.consumer.api.async.UberCodeRepository
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.UberCode
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.VenueSummary
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.util.formatInDateAtTimeFormat
import com.zensadex.consumer.util.isInFuture
import com.zensadex.consumer.util.subtractHours
import com.uber.sdk.android.core.UberSdk
import com.uber.sdk.android.core.auth.AccessTokenManager
import com.uber.sdk.android.core.auth.AuthenticationError
import com.uber.sdk.android.core.auth.LoginCallback
import com.uber.sdk.android.core.auth.LoginManager
import com.uber.sdk.android.rides.RideParameters
import com.uber.sdk.android.rides.RideRequestDeeplink
import com.uber.sdk.core.auth.AccessToken
import kotlinx.android.synthetic.main.fragment_transportation_uber.*

class TransportationUberFragment : BaseFragment() {

    companion object {
        /**
         * Only the seat's id goes into the arguments, not the whole UserSeat; the venue is taken
         * later from the event.
         */
        fun newInstance(uberCode: UberCode, userSeat: UserSeat, uberConfiguration: UberConfiguration, event : Event) = TransportationUberFragment().apply {
            UberArguments.create(uberCode, userSeat.id, uberConfiguration, event).attachArguments(this)
        }
    }

    // Replaced in onCodeApplied after a successful apply, so later setupButtons calls read the
    // newest applied flag.
    private lateinit var uberCode: UberCode
    private lateinit var venueSummary: VenueSummary
    private lateinit var uberConfiguration: UberConfiguration
    private lateinit var event : Event
    // Holds -1 only until onViewCreated copies the id from the arguments.
    private var seatId: Long = -1
    // Kept as a field because onActivityResult must forward results to the same manager that
    // started the login; null until the first login starts.
    private var loginManager: LoginManager? = null
    private lateinit var accessTokenManager: AccessTokenManager

    override fun getLayoutResId() = R.layout.fragment_transportation_uber

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before setupButtons, which reads the stored token from it.
        accessTokenManager = AccessTokenManager(context!!)

        // Throws if the fragment was created without arguments, so it has to be built through
        // newInstance.
        val args = UberArguments(arguments!!)
        uberCode = args.uberCode
        seatId = args.seatId
        uberConfiguration = args.uberConfiguration
        event = args.event
        venueSummary = event.venueSummary


        uberDescription.text = uberCode.description

        setupButtons()
    }

    private fun setupButtons() {
        // Hides all three buttons first so that, when this runs again after login or after
        // applying, only the button for the current stage stays visible.
        listOf(uberApplyCode, uberLogin, requestUber).forEach {
            it.visibility = View.GONE
        }

        updateCreditText(false)

        val uberToken: AccessToken? = accessTokenManager.getAccessToken()

        // Stage choice: no token shows login; a token with an unapplied code shows apply; a token
        // with an applied code shows the ride request button.
        if (uberToken == null) {
            uberLogin.visibility = View.VISIBLE
            uberLogin.setOnClickListener { authenticate() }
        }
        else if (!uberCode.applied) {
            uberApplyCode.visibility = View.VISIBLE
            updateCreditText(true)
            uberApplyCode.setOnClickListener {
                if (!isActivityReady) {
                    // Voucher-program codes are redeemed with Uber; any other code only gets an
                    // alert asking the user to contact support.
                    if (uberCode.isVoucherProgram()) {
                        redeemVoucher(uberToken, uberCode.code)
                    }
                    else {
                        showOutdatedCodeError(uberToken, uberCode.code)
                    }
                }
            }
        } else {
            requestUber.visibility = View.VISIBLE
            updateCreditText(true)
            requestUber.setOnClickListener {
                showActivationNotice()
            }
        }
    }

    private fun showActivationNotice() {
        // Falls back to twelve hours before the event start when the code has no promotion start;
        // for example, an event starting at 19:00 gives 07:00 the same day.
        val activationDate = uberCode.ridePromotionStart ?: event.startsAt.subtractHours(12)

        // While the credit is not yet active the user is warned but can still continue to the ride
        // request or cancel.
        if (activationDate.isInFuture) {
            createAlertFactory(context!!).forContinueCancel(
                "Your Uber credit will be active starting at ${activationDate.formatInDateAtTimeFormat(event.timezone())}",
                ::launchRideRequest
            ).show()
        } else {
            launchRideRequest()
        }
    }

    private fun updateCreditText(creditAvailable: Boolean) {
        // Needs both the flag and a formatted value; a null formattedValue hides the text even
        // when credit is available.
        if (creditAvailable && uberConfiguration.formattedValue != null) {
            // For example, a one-way value of "$20" adds a second line "(up to $20 each way)"; a
            // null value adds nothing.
            val oneWayText = uberConfiguration.formattedValueOneWay?.let {
                "\n(up to $it each way)"
            } ?: ""

            topText.text = "You have ${uberConfiguration.formattedValue} of Uber credit$oneWayText."
            topText.visibility = View.VISIBLE
        } else {
            topText.visibility = View.GONE
        }
    }

    private fun authenticate() {
        startLogin(object : FragmentAuthCallback(this) {
            override fun onLoginSuccess(accessToken: AccessToken) {
                // The activity is notified first, then the buttons are rebuilt so the next stage
                // is chosen from the token state after login.
                listener.onUberAuthenticated()
                setupButtons()
            }
        })
    }

    // Looked up on every use and throws ClassCastException if the host activity does not implement
    // UberListener.
    private val listener: UberListener
        get() = activity as? UberListener
            ?: throw ClassCastException("$activity must implement UberListener")

    private fun startLogin(loginCallback: LoginCallback) {
        // A new manager for each login replaces any earlier one, so only the latest callback
        // receives the result.
        loginManager = LoginManager(accessTokenManager, loginCallback)
        loginManager?.login(activity!!)
    }

    // When showErrors is false, an unauthorized result is reported instead of starting another login.
    private fun redeemVoucher(currentAccessToken: AccessToken, uberCode: String, showErrors: Boolean = true) {
        Log.e("dev", "redeemVoucher($uberCode)")

        // The blocking loading state stays on until one of the callback paths below sets
        // NOT_LOADING.
        onLoaded(LoadingState.LOADING_BLOCKING)
        UberVoucherRedeemer.redeemVoucher(currentAccessToken, uberCode, object : UberVoucherRedeemer.RedeemVoucherCallback {
            override fun onUnauthorized() {
                if (!showErrors) {
                    createAlertFactory(context!!)
                        .okay("We are having trouble authenticating you with Uber.")
                        .show()
                    onLoaded(LoadingState.NOT_LOADING)
                    return
                }

                // Retries once after a fresh login; the retry passes showErrors as false, so a
                // second unauthorized result ends with an alert instead of another login.
                startLogin(object : FragmentAuthCallback(this@TransportationUberFragment) {
                    override fun onLoginSuccess(accessToken: AccessToken) {
                        redeemVoucher(accessToken, uberCode, false)
                    }

                    // The super call shows the shared alert, and loading is then cleared so the
                    // screen is usable again.
                    override fun onLoginCancel() {
                        super.onLoginCancel()
                        onLoaded(LoadingState.NOT_LOADING)
                    }

                    override fun onLoginError(error: AuthenticationError) {
                        super.onLoginError(error)
                        onLoaded(LoadingState.NOT_LOADING)
                    }
                })
            }

            override fun onSuccess() {
                Log.e("dev", "voucherCode().onSuccess")

                // Uber has accepted the voucher; now the backend is asked to mark this seat's code
                // applied, and a backend failure only clears loading without any alert.
                UberCodeRepository.getInstance().applyUberCode(seatId, object : ResultCallback<UberCode> {
                    override fun onSuccess(status: Int, updatedUberCode: UberCode) {
                        onCodeApplied(status, updatedUberCode)
                    }

                    override fun onFailure(error: ZensaDexError) {
                        onLoaded(LoadingState.NOT_LOADING)
                    }
                })
            }

            override fun onError(redeemVoucherError: RedeemVoucherError) {
                Log.e("dev", "redeemVoucher().onFailure($redeemVoucherError)")

                // The failure is reported to the backend before the user sees the message carried
                // by the error.
                logRedeemFailure(uberCode, redeemVoucherError)

                // Context is null if the fragment detached during the request; the alert is then
                // skipped, but loading is still cleared.
                context?.let {
                    createAlertFactory(it)
                        .okay(redeemVoucherError.userMessage)
                        .show()
                }
                onLoaded(LoadingState.NOT_LOADING)
            }
        })
    }

    private fun showOutdatedCodeError(token: AccessToken?, code: String, showErrors: Boolean = true) {

        createAlertFactory(context!!)
            .okay("You have an outdated Uber code that Uber can no longer apply. Please contact support to receive a valid Uber code.")
            .show()
    }

    // The updated code replaces the field before the alert, and setupButtons runs only once the
    // user dismisses it, which switches the screen to the ride request button.
    private fun onCodeApplied(status: Int, updatedUberCode: UberCode) {
        listener.onUberAuthenticated()
        uberCode = updatedUberCode

        createAlertFactory(context!!)
            .okay("Uber voucher code has been applied to your Uber account.") {
                setupButtons()
            }
            .show()
        onLoaded(LoadingState.NOT_LOADING)
    }

    private fun logRedeemFailure(uberCode: String, uberError: RedeemVoucherError) {
        // Each optional detail falls back to "unknown" or "n/a", so those entries in the incident
        // map are never null.
        val email = ZensaDexApi.instance.currentUserSync?.email ?: "unknown"
        val uberErrorCode = uberError.uberError?.code ?: "n/a"
        val uberErrorMessage = uberError.uberError?.message ?: "n/a"
        val exceptionType = uberError.throwable?.javaClass?.name ?: "n/a"
        val exceptionMessage = uberError.throwable?.message ?: "n/a"

        // The incident is sent with the level string "low".
        ZensaDexApi.instance.reportIncident("Failed to redeem Uber code", hashMapOf(
            "user_email" to email,
            "internal_error_message" to uberError.internalErrorMessage,
            "uber_code" to uberCode,
            "uber_error_code" to uberErrorCode,
            "uber_error_message" to uberErrorMessage,
            "exception_type" to exceptionType,
            "exception_message" to exceptionMessage
        ), "low")

    }

    private fun launchRideRequest() {
        // Pickup is the rider's current location; dropoff uses the configured coordinates,
        // labelled with the venue name and locality.
        val rideParameters = RideParameters.Builder()
            .setPickupToMyLocation()
            .setDropoffLocation(uberConfiguration.latitude, uberConfiguration.longitude, venueSummary.name, venueSummary.locality)
            .build()

        val deeplink = RideRequestDeeplink.Builder(context!!)
            .setSessionConfiguration(UberSdk.getDefaultSessionConfiguration())
            .setRideParameters(rideParameters)
            .build()

        // Starts whatever activity handles the deeplink URI; the fragment gets no result back from
        // it.
        startActivity(Intent(Intent.ACTION_VIEW, deeplink.getUri()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every activity result to the current login manager, and nothing happens if no
        // login was ever started.
        loginManager?.onActivityResult(activity!!, requestCode, resultCode, data)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Typed wrapper around the fragment arguments: create writes the bundle, and the properties
    // below read it back.
    internal class UberArguments(val bundle: Bundle) {

        companion object {
            private const val EXTRA_UBER_CODE = "com.zensadex.consumer.fragment.TransportationUberFragment.UBER_CODE_EXTRA"
            private const val EXTRA_SEAT_ID = "com.zensadex.consumer.fragment.TransportationUberFragment.SEAT_ID_EXTRA"
            private const val EXTRA_UBER_CONFIGURATION = "com.zensadex.consumer.fragment.TransportationUberFragment.UBER_CONFIGURATION_EXTRA"
            private const val EXTRA_EVENT = "com.zensadex.consumer.fragment.TransportationUberFragment.EVENT_EXTRA"

            fun create(uberCode: UberCode, seatId: Long, uberConfiguration: UberConfiguration, event: Event) : UberArguments {
                return UberArguments(
                    Bundle().apply {
                        putSerializable(EXTRA_UBER_CODE, uberCode)
                        putLong(EXTRA_SEAT_ID, seatId)
                        putSerializable(EXTRA_UBER_CONFIGURATION, uberConfiguration)
                        putSerializable(EXTRA_EVENT, event)
                    }

                )
            }
        }

        /**
         * Read eagerly on construction, so an absent entry makes the cast fail as soon as
         * UberArguments is created.
         */
        val uberCode = bundle.getSerializable(EXTRA_UBER_CODE) as UberCode
        /**
         * An absent seat id reads as 0, not the fragment's -1 default.
         */
        val seatId = bundle.getLong(EXTRA_SEAT_ID)
        val uberConfiguration = bundle.getSerializable(EXTRA_UBER_CONFIGURATION) as UberConfiguration
        val event = bundle.getSerializable(EXTRA_EVENT) as Event

        fun attachArguments(fragment: Fragment) {
            fragment.arguments = bundle
        }
    }

    // Shows a shared alert when login is cancelled or fails; subclasses handle the access token.
    abstract class FragmentAuthCallback(private val fragment: TransportationUberFragment) : LoginCallback {
        /**
         * Left empty because only access-token logins are handled here.
         */
        override fun onAuthorizationCodeReceived(authorizationCode: String) {
        }

        /**
         * Cancel and error show the same message, and subclasses that override them call super to
         * keep that alert.
         */
        override fun onLoginCancel() {
            createAlertFactory(fragment.context!!)
                .okay("We need access to your Uber profile in order to book your ride. Please make sure you have the Uber app installed on your device and try again.")
                .show()
        }

        override fun onLoginError(error: AuthenticationError) {
            createAlertFactory(fragment.context!!)
                .okay("We need access to your Uber profile in order to book your ride. Please make sure you have the Uber app installed on your device and try again.")
                .show()
        }
    }

    interface UberListener {
        fun onUberAuthenticated()
    }
}
