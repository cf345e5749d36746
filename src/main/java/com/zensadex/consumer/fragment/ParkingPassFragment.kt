/*
 * Renders a parking pass screen from the fragment's arguments bundle. It reads the pass code,
 * barcode URL, lot name, description, delivery type and the user's email and names. It fills in
 * the lot name and description and hides every delivery-specific view. Then it reveals only the
 * group that matches the delivery type: a PDF email notice, a guest-list notice, a physical-pass
 * notice, or a digital barcode. Any type other than the first three falls through to the digital
 * case. Hiding everything first means each branch only has to switch on its own views.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.util.setImageFromUrl

class ParkingPassFragment() : BaseFragment() {

    /**
     * The layout must contain every view ID looked up in onViewCreated, because each lookup's
     * result is used at once and a missing view fails there.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_transportation_parking
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with arguments, or this throws. Only the pass code and
        // barcode URL may be absent. Each other key is cast to a non-null String, so a missing one
        // throws when the view is created.
        val args = arguments!!
        val passCode: String? = args.getSerializable("PARKING_PASS_CODE") as String?
        val barcodeUrl: String? = args.getSerializable("PARKING_PASS_BARCODE_URL") as String?
        val parkingDescription: String =
            args.getSerializable("PARKING_PASS_DESCRIPTION") as String
        val parkingName: String =
            args.getSerializable("PARKING_PASS_NAME") as String
        // Compared below by exact, case-sensitive match: "pdf", "guest_list" or "physical".
        // Anything else, such as "PDF" or an empty string, gets the digital barcode layout.
        val deliveryType: String =
            args.getSerializable("PARKING_PASS_DELIVERY_TYPE") as String
        // The email is used only in the PDF messages.
        val userEmail: String = args.getSerializable("USER_EMAIL") as String
        // The first and last names are used only in the guest-list message. For "Ada" and
        // "Lovelace" it reads "Ada Lovelace has been added…".
        val userFirstName: String = args.getSerializable("USER_FIRSTNAME") as String
        val userLastName: String = args.getSerializable("USER_LASTNAME") as String


        (requireView().findViewById<TextView>(ViewIds.parkingName)).text = parkingName
        (requireView().findViewById<TextView>(ViewIds.parkingDescription)).text = parkingDescription


        (requireView().findViewById<ImageView>(ViewIds.parkingBarCodeIsProcessingImage)).visibility = View.GONE

        (requireView().findViewById<ImageView>(ViewIds.parkingBarCodeImage)).visibility = View.GONE
        (requireView().findViewById<TextView>(ViewIds.parkingBarCodeText)).visibility = View.GONE

        (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailStatus)).visibility = View.GONE
        (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailDescription)).visibility = View.GONE

        (requireView().findViewById<TextView>(ViewIds.guestListParkingStatus)).visibility = View.GONE
        (requireView().findViewById<TextView>(ViewIds.guestListParkingDescription)).visibility = View.GONE

        (requireView().findViewById<TextView>(ViewIds.physicalParkingStatus)).visibility = View.GONE
        (requireView().findViewById<TextView>(ViewIds.physicalParkingDescription)).visibility = View.GONE

        (requireView().findViewById<TextView>(ViewIds.digitalParkingStatus)).visibility = View.GONE
        (requireView().findViewById<TextView>(ViewIds.digitalParkingDescription)).visibility = View.GONE
        // Exactly one branch runs. The physical branch only turns on its two views, so their text
        // is whatever the layout defines.
        if (deliveryType == "pdf") {
            (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailStatus)).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailDescription)).visibility = View.VISIBLE
            // A null or empty pass code means the PDF has not been sent yet, so the status
            // promises a later email. Any non-empty code switches both texts to the
            // already-emailed wording.
            if (passCode == null || passCode == "") {
                (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailStatus)).text =
                    "Your parking pass will be emailed to you at $userEmail closer to the show."
                (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailDescription)).text =
                    "This venue requires a physically printed .pdf for parking."
            } else {
                (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailStatus)).text =
                    "Your parking pass has been emailed to you at $userEmail."
                (requireView().findViewById<TextView>(ViewIds.pdfParkingEmailDescription)).text =
                    "This venue requires a physically printed .pdf for parking. Please check your email for your parking pass, print it, and present it at the parking entrance when you arrive."
            }
        } else if (deliveryType == "guest_list") {
            (requireView().findViewById<TextView>(ViewIds.guestListParkingStatus)).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.guestListParkingDescription)).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.guestListParkingStatus)).text =
                "$userFirstName $userLastName has been added to the guest list at the parking lot."
            (requireView().findViewById<TextView>(ViewIds.guestListParkingDescription)).text =
                "Please proceed to the entrance of the parking lot on the evening of the show, and present your photo ID to the parking attendant for entry."
        } else if (deliveryType == "physical") {
            (requireView().findViewById<TextView>(ViewIds.physicalParkingStatus)).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.physicalParkingDescription)).visibility = View.VISIBLE
        } else {
            (requireView().findViewById<TextView>(ViewIds.digitalParkingStatus)).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.digitalParkingStatus)).text =
                "Your parking pass is confirmed."
            // Only null counts as "no barcode yet". In that case only the processing image shows
            // and the description stays hidden. An empty URL still takes the barcode path and is
            // passed to setImageFromUrl, and the pass code, even if null, is put under the image.
            if (barcodeUrl == null) {
                (requireView().findViewById<ImageView>(ViewIds.parkingBarCodeIsProcessingImage)).visibility = View.VISIBLE
            } else {
                (requireView().findViewById<TextView>(ViewIds.digitalParkingDescription)).visibility = View.VISIBLE
                (requireView().findViewById<TextView>(ViewIds.digitalParkingDescription)).text =
                    "Please show this barcode to the attendant"
                (requireView().findViewById<ImageView>(ViewIds.parkingBarCodeImage)).visibility = View.VISIBLE
                (requireView().findViewById<TextView>(ViewIds.parkingBarCodeText)).visibility = View.VISIBLE
                (requireView().findViewById<ImageView>(ViewIds.parkingBarCodeImage)).setImageFromUrl(
                    barcodeUrl,
                    true
                )
                (requireView().findViewById<TextView>(ViewIds.parkingBarCodeText)).text =
                    passCode
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
