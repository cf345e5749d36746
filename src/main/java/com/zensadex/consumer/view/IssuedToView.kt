/*
 * Fills an inflated "issued to" layout from a UserSeat and an optional OrderSummary. bind sets the
 * following: the header color, the holder's name, the box-office reference, the portal text, the
 * container background (by transfer status) and the order number. Every view is looked up again on
 * each call. Each visibility is set explicitly on every bind, so a reused view shows no state left
 * from an earlier seat.
 */
package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.OrderSummary
import com.zensadex.consumer.api.model.TransferStatus
import com.zensadex.consumer.api.model.UserSeat

class IssuedToView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This block must stay above headerColors, because initializers run in written order; without
     * the inflate first, findViewById would return null there.
     */
    init {
        View.inflate(context, R.layout.view_issued_to, this)
    }

    // The header's colors from the layout, given back when a seat without a package is bound.
    private val headerColors = findViewById<TextView>(R.id.issuedToHeader).textColors

    fun bind(seat: UserSeat, orderSummary: OrderSummary?) {

        // Seats with a basic package get the package detail color; others get back the colors
        // captured at inflation.
        if(seat.basicPackage != null) {
            val color = ContextCompat.getColor(context, R.color.packageDetail)
            findViewById<TextView>(R.id.issuedToHeader).setTextColor(color)
        } else {
            findViewById<TextView>(R.id.issuedToHeader).setTextColor(headerColors)
        }

        findViewById<TextView>(R.id.issuedToHeader).text = resources.getString(R.string.issued_to_heading)

        findViewById<TextView>(R.id.issuedToName).text = "${seat.userSummary.firstName} ${seat.userSummary.lastName}"

        if (seat.boxOfficeRef == null) {
            findViewById<LinearLayout>(R.id.boxOfficeReferenceSection).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.boxOfficeReferenceSection).visibility = View.VISIBLE
            findViewById<TextView>(R.id.boxOfficeReferenceText).text = seat.boxOfficeRef
        }

        val portalText = findViewById<TextView>(R.id.portalText)
        // Hidden by default; only a NotTransferred seat that has a portal shows it.
        portalText.visibility = View.GONE
        when(seat.transferStatus) {
            is TransferStatus.NotTransferred -> {
                seat.portal?.let { portal ->
                    portalText.visibility = View.VISIBLE
                    portalText.text = portal
                }
            }
            is TransferStatus.PendingTransfer -> {}
            is TransferStatus.Transferred -> {}
        }

        updateContainerStyle(seat.transferStatus)

        // A null summary also hides the box-office section, overriding the visibility set above
        // from boxOfficeRef.
        if (orderSummary == null) {
            hideOrderSections()
        } else {
            showOrderNumber(orderSummary)
        }

    }

    // Only seats that have not been transferred get the dotted bottom line
    private fun updateContainerStyle(transferStatus: TransferStatus) {
        when(transferStatus) {
            is TransferStatus.NotTransferred -> {
                findViewById<LinearLayout>(R.id.issuedToContainer).setBackgroundResource(R.drawable.dotted_line_bottom_only)
            }
            is TransferStatus.PendingTransfer -> {
                findViewById<LinearLayout>(R.id.issuedToContainer).background = null
            }
            is TransferStatus.Transferred -> {
                findViewById<LinearLayout>(R.id.issuedToContainer).background = null
            }
        }
    }

    private fun hideOrderSections() {
        findViewById<LinearLayout>(R.id.orderNumberSection).visibility = View.GONE
        findViewById<LinearLayout>(R.id.boxOfficeReferenceSection).visibility = View.GONE
    }

    /**
     * The box-office section is left as bind set it.
     */
    private fun showOrderNumber(orderSummary: OrderSummary) {
        findViewById<LinearLayout>(R.id.orderNumberSection).visibility = View.VISIBLE
        findViewById<TextView>(R.id.orderNumberText).text = orderSummary.confirmationNumber
    }
}
