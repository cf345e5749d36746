/*
 * Shows a screen where the user picks Uber or parking as transport. newInstance packs the options
 * into the fragment's argument bundle through Arguments, and onViewCreated reads them back to set
 * up the buttons. For each mode, the selectable button appears only when booking is possible;
 * otherwise an unavailable button appears, but only if that mode is enabled. Taps go to the host
 * activity, which must implement TransportationSelectionListener or a tap throws
 * ClassCastException.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.view.PerkButton

class TransportationSelectFragment : BaseFragment() {

    /**
     * Implemented by the host activity, not by a caller-supplied object; it is looked up again on
     * every tap rather than stored.
     */
    interface TransportationSelectionListener {
        /**
         * Called when the user taps the parking button.
         */
        fun onParkingSelected()

        /**
         * Called when the user taps the Uber button.
         */
        fun onUberSelected()
    }

    companion object {
        /**
         * Creates a [TransportationSelectFragment] with its arguments set.
         */
        fun newInstance(
                transportationOptions: TransportationOptions,
                uberConfiguration: UberConfiguration?): TransportationSelectFragment {
            val fragment = TransportationSelectFragment()
            // Setting the bundle as the fragment's arguments lets Android restore it when it
            // recreates the fragment, so onViewCreated can always read it back.
            Arguments.build(transportationOptions, uberConfiguration).applyTo(fragment)
            return fragment
        }
    }

    /**
     * A class for binding and retrieving the [Arguments] of the transportation select fragment.
     */
    private class Arguments(private val bundle: Bundle) {

        /**
         * Reading happens in the constructor, so a missing or wrongly typed options entry fails
         * immediately with a cast exception when Arguments is built.
         */
        val transportationOptions: TransportationOptions =
                bundle.getSerializable(transportationOptionsKey) as TransportationOptions
        /**
         * The safe cast gives null when the key is absent, which is how build records a null
         * configuration.
         */
        val uberConfiguration: UberConfiguration? =
                bundle.getSerializable(uberConfigurationKey) as? UberConfiguration

        /**
         * Builder for transportation select fragment arguments.
         */
        companion object Builder {
            /**
             * Both build and the property readers use these constants, so a value written under
             * one key is read back only through that same constant.
             */
            private const val transportationOptionsKey: String = "com.zensadex.consumer.fragment.ransportationSelectFragment.TRANSPORTATION_OPTIONS"
            private const val uberConfigurationKey: String = "com.zensadex.consumer.fragment.TransportationSelectFragment.UBER_CONFIG_EXTRA"

            fun build(
                    transportationOptions: TransportationOptions,
                    uberConfiguration: UberConfiguration?): Arguments {
                // Constructs a bundle for the given parameters
                val bundle = Bundle().apply {
                    putSerializable(transportationOptionsKey, transportationOptions)
                    // The key is left out entirely when the configuration is null, rather than
                    // stored as null.
                    uberConfiguration?.let { putSerializable(uberConfigurationKey, uberConfiguration) }
                }
                return Arguments(bundle)
            }
        }

        /**
         * Sets the arguments on an existing fragment.
         */
        fun applyTo(fragment: Fragment) {
            // Hands over the bundle held by this Arguments instance itself.
            fragment.arguments = bundle
        }
    }

    //
    // Base fragment overrides
    //

    override fun getLayoutResId() = R.layout.fragment_transportation_select

    /**
     * Requires arguments set by newInstance, because the non-null assertion below throws on a
     * fragment created without them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read fragment arguments
        val arguments = Arguments(arguments!!)

        // Setup the transportations buttons
        setupUberButtons(arguments.transportationOptions, arguments.uberConfiguration)
        setupParkingButtons(arguments.transportationOptions)

        // Setup message text
        val messageText = getString(
                R.string.transportation_screen_description,
                arguments.transportationOptions.parkingSelectableUntilThisAmountOfTimeBeforeShowText)
        // The header text is the formatted description string with the parking cut-off text filled
        // in.
        requireView().findViewById<TextView>(R.id.transportationSelectHeaderTextView).text =
                messageText
    }


    private fun setupUberButtons(
            transportationOptions: TransportationOptions,
            uberConfiguration: UberConfiguration?) {
        when {
            // Both conditions are needed: canBookUber true but a null configuration falls to the
            // else branch, which shows the unavailable button only if uberEnabled is true, or
            // hides both buttons otherwise.
            transportationOptions.canBookUber && uberConfiguration != null -> {
                requireView().findViewById<PerkButton>(R.id.uberUnavailableBotton).visibility =
                        visibilityFor(false)
                requireView().findViewById<PerkButton>(R.id.selectUberButton).visibility =
                        visibilityFor(true)
                // The button's detail text comes from the configuration, with "Get your ride"
                // passed in.
                requireView().findViewById<PerkButton>(R.id.selectUberButton).setDetail(
                        uberConfiguration.formattedValueMessage("Get your ride"))
                // The listener is resolved at click time, so a missing implementation surfaces
                // only when the button is tapped.
                requireView().findViewById<PerkButton>(R.id.selectUberButton).setOnClickListener {
                    requireListener().onUberSelected()
                }
            }
            else -> {
                requireView().findViewById<PerkButton>(R.id.selectUberButton).visibility =
                        visibilityFor(false)
                requireView().findViewById<PerkButton>(R.id.uberUnavailableBotton).visibility =
                        visibilityFor(transportationOptions.uberEnabled)
            }
        }
    }

    private fun setupParkingButtons(transportationOptions: TransportationOptions) {
        when {
            // Possible outcomes: bookable shows only the select button; not bookable but
            // parkingEnabled shows only the unavailable button; neither hides both buttons.
            transportationOptions.canBookParking -> {
                requireView().findViewById<PerkButton>(R.id.parkingUnavailableButton).visibility =
                        visibilityFor(false)
                requireView().findViewById<PerkButton>(R.id.selectParkingButton).visibility =
                        visibilityFor(true)
                requireView().findViewById<PerkButton>(R.id.selectParkingButton).setOnClickListener {
                    requireListener().onParkingSelected()
                }
            }
            else -> {
                requireView().findViewById<PerkButton>(R.id.selectParkingButton).visibility =
                        visibilityFor(false)
                requireView().findViewById<PerkButton>(R.id.parkingUnavailableButton).visibility =
                        visibilityFor(transportationOptions.parkingEnabled)
            }
        }
    }

    private fun visibilityFor(shouldShow: Boolean): Int {
        // GONE rather than INVISIBLE means hidden buttons take up no layout space.
        return if (shouldShow) View.VISIBLE else View.GONE
    }


    //
    // Helper
    //

    private val requireListener: () -> TransportationSelectionListener = {
        activity as? TransportationSelectionListener
                ?: throw ClassCastException("$activity must implement TransportationSelectionListener")
    }
}
