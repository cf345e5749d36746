/*
 * Shows a seat's delivery details in a dialog: the delivery type, the header and body messages,
 * and an icon tinted by the chosen styling. For digital delivery it also shows one of three
 * things: a secure entry token view, a barcode image with its text at full screen brightness, or a
 * placeholder. setup stores the seat, the delivery info and the styling, and updateContent renders
 * them only once both the fields and the view exist, so setup and onViewCreated can run in either
 * order. onStart requests a fresh token and pushes it into the view. onDismiss undoes the
 * brightness override.
 */
package com.zensadex.consumer.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.async.SecureEntryTokenRepository
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.TicketDeliveryInfo
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.response.AsyncRefreshSecureEntryTokenResponse
import com.zensadex.consumer.util.dpToPx
import com.zensadex.consumer.model.AppInstall
import com.zensadex.consumer.ui.SnackbarHelper
import com.dranotix.presence.SecureEntryView

/**
 * setup must be called before onStart; a dialog recreated without it (after a rotation) closes in
 * onStart.
 */
class DeliveryInfoDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(): DeliveryInfoDialogFragment {
            return DeliveryInfoDialogFragment()
        }
    }

    /**
     * Selects the tint used for the delivery icon, the info box title and the close button.
     */
    enum class DeliveryStyling {
        PACKAGED, NORMAL
    }

    /**
     * Assigned only in setup. They are not saved across recreation, so onStart and updateContent
     * check isInitialized before reading them.
     */
    lateinit var seat: UserSeat
    lateinit var deliveryInfo: TicketDeliveryInfo
    lateinit var styling: DeliveryStyling

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_info, container)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.closeButton)
            .setOnClickListener { dismiss() }

        updateContent()

        // Makes the dialog window transparent, so only the inflated layout's own background is
        // drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        if (!this::seat.isInitialized) {
            dismiss()
            return
        }

        // Ask the server for a fresh secure entry token
        if (this.seat.secureEntryToken != null) {
            // The install's uuid and the platform string are sent together with the seat id in the
            // refresh request.
            val install = AppInstall()
            SecureEntryTokenRepository.getInstance()
                .refreshSecureEntryToken(
                    this.seat.id,
                    install.uuid,
                    "android",
                    object :
                        ResultCallback<AsyncRefreshSecureEntryTokenResponse> {
                        override fun onSuccess(
                            code: Int,
                            result: AsyncRefreshSecureEntryTokenResponse
                        ) {
                            onRefreshed(
                                code,
                                result
                            )
                        }

                        private fun onRefreshed(
                            code: Int,
                            result: AsyncRefreshSecureEntryTokenResponse
                        ) {
                            // The response can arrive after the dialog's view is gone. Returning
                            // early keeps requireView from throwing.
                            if (this@DeliveryInfoDialogFragment.view == null)
                                return

                            // Storing the token on the seat means any later updateContent call
                            // renders the refreshed token, not the old one.
                            this@DeliveryInfoDialogFragment.seat.secureEntryToken =
                                result.secureEntryToken
                            requireView().findViewById<SecureEntryView>(ViewIds.secureEntryView)
                                .setToken(this@DeliveryInfoDialogFragment.seat.secureEntryToken)
                        }

                        // On failure the token already shown stays in place. The snackbar appears
                        // only while the view still exists.
                        override fun onFailure(error: ZensaDexError) {
                            this@DeliveryInfoDialogFragment.view?.let {
                                SnackbarHelper.createSnackbar(
                                    it,
                                    "Sorry, we were unable to refresh your barcode."
                                ).show()
                            }
                        }

                    })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // super removes the dialog's fragment, so a dialog closed with Back does not come back.
        super.onDismiss(dialog)
        // Paired with the full-brightness override set in the barcode branch of updateContent. It
        // returns the activity window to the system brightness.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    fun setup(seat: UserSeat, deliveryInfo: TicketDeliveryInfo, styling: DeliveryStyling) {
        this.seat = seat
        this.deliveryInfo = deliveryInfo
        this.styling = styling

        // If the view does not exist yet, updateContent returns at once and onViewCreated renders
        // the content later.
        updateContent()
    }

    override fun onResume() {
        super.onResume()
        // Sizes the dialog to 80% of the screen width. For example, 1080 px wide gives 864 px, and
        // the height wraps the content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    private fun updateContent() {
        // This guard lets setup and onViewCreated both call updateContent. Whichever of them runs
        // second finds every field and the view ready.
        if (!(this::seat.isInitialized &&
                    this::deliveryInfo.isInitialized &&
                    this::styling.isInitialized)
            || view == null || context == null
        ) {
            return
        }

        // Hidden first so that non-digital and barcode-only seats never show it. Only the token
        // branch below makes it visible again.
        requireView().findViewById<SecureEntryView>(ViewIds.secureEntryView).visibility = View.GONE

        requireView().findViewById<TextView>(ViewIds.deliveryTypeLabel).text =
            this.deliveryInfo.displayName

        val headerMessage = this.deliveryInfo.headerMessage
        if (headerMessage != null) {
            requireView().findViewById<TextView>(ViewIds.headerMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.headerMessage).text = headerMessage
        } else {
            requireView().findViewById<TextView>(ViewIds.headerMessage).visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.message).text =
            this.deliveryInfo.deliveryMessage

        // If there is no icon resource, the icon keeps whatever image it already has.
        val iconResId = this.deliveryInfo.getIconResourceId()
        if (iconResId != null) {
            requireView().findViewById<ImageView>(ViewIds.deliveryIcon).setImageResource(iconResId)
        }

        val tintResId = when (this.styling) {
            DeliveryStyling.PACKAGED -> R.color.packageDetail
            DeliveryStyling.NORMAL -> R.color.nonPackagedIcon
        }
        val tintColor = ContextCompat.getColor(
            requireContext(), tintResId
        )

        // Only non-digital icons get the multiply tint. Digital delivery may replace the icon with
        // a barcode bitmap or a placeholder, and those are left untinted.
        if (!this.deliveryInfo.digitalDelivery()) {
            requireView().findViewById<ImageView>(ViewIds.deliveryIcon)
                .setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        }
        requireView().findViewById<TextView>(ViewIds.deliveryInfoBoxTitle)
            .setTextColor(tintColor)
        requireView().findViewById<TextView>(ViewIds.closeButton).setTextColor(tintColor)

        // Non-digital delivery stops here, so it skips the digital branches and the 120 dp icon
        // height below.
        if (!this.deliveryInfo.digitalDelivery()) {
            return
        }

        // Without a token or barcode yet, show a placeholder with a "generating" message
        if (this.seat.secureEntryToken != null || this.seat.barcodeUrl != null) {
            // The token takes precedence: if the seat has both a token and a barcodeUrl, the
            // secure entry view is shown and the icon frame is hidden.
            if (this.seat.secureEntryToken != null) {
                requireView().findViewById<SecureEntryView>(ViewIds.secureEntryView).visibility =
                    View.VISIBLE
                requireView().findViewById<FrameLayout>(ViewIds.deliveryIconHouse).visibility =
                    View.GONE
                requireView().findViewById<SecureEntryView>(ViewIds.secureEntryView)
                    .setToken(this.seat.secureEntryToken)
                requireView().findViewById<SecureEntryView>(ViewIds.secureEntryView)
                    .setPdf417Subtitle("")
            } else {
                requireView().findViewById<SecureEntryView>(ViewIds.secureEntryView).visibility =
                    View.GONE
                requireView().findViewById<FrameLayout>(ViewIds.deliveryIconHouse).visibility =
                    View.VISIBLE

                // If no bitmap comes back, the icon keeps the delivery icon set earlier, though
                // the barcode text and full brightness are still applied.
                val barcodeBitmap = SeatImageLoader.getBarcodeBitmap(this.seat)
                if (barcodeBitmap != null) {
                    requireView().findViewById<ImageView>(ViewIds.deliveryIcon)
                        .setImageBitmap(barcodeBitmap)
                }

                // Replaces the delivery info's header message with the seat's barcode text, drawn
                // in a monospace font.
                requireView().findViewById<TextView>(ViewIds.headerMessage).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.headerMessage).text =
                    this.seat.barcode
                requireView().findViewById<TextView>(ViewIds.headerMessage).typeface =
                    ResourcesCompat.getFont(requireContext(), R.font.cutive_mono)

                // Stays in effect until onDismiss resets it.
                setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)
            }
        } else {
            // Reached when a digital seat has neither a token nor a barcodeUrl. The overlay text
            // is set only in this branch.
            requireView().findViewById<ImageView>(ViewIds.deliveryIcon)
                .setImageResource(R.drawable.placeholder_qr)

            requireView().findViewById<TextView>(ViewIds.deliveryIconTextOverlay).text =
                getString(R.string.barcode_generation_message)
        }

        // Runs for every digital case, giving the token, barcode and placeholder layouts the same
        // fixed icon height.
        adjustIconHeight()
    }

    private fun adjustIconHeight() {
        requireView().findViewById<ImageView>(ViewIds.deliveryIcon).apply {
            layoutParams.height = 120.dpToPx()
            requestLayout()
        }
    }

    private fun setScreenBrightness(screenBrightness: Float) {
        // Changes the screen brightness by editing the activity window's attributes and assigning
        // them back, since the window applies the change through that assignment. With no activity
        // attached, nothing happens.
        val layoutParams = this.activity?.window?.attributes
        layoutParams?.screenBrightness = screenBrightness
        this.activity?.window?.attributes = layoutParams
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
