// Stands in for the code the Kotlin Android Extensions plugin generated for layout activity_tickets_pager.
package kotlinx.android.synthetic.main.activity_tickets_pager

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.zensadex.consumer.R
import com.zensadex.consumer.view.HologramBondedParallaxImageView

/**
 * These getters run findViewById on every access and keep no view cache for the activity, unlike
 * the plugin's generated code.
 */
val Activity.authenticityHologram: LottieAnimationView get() = findViewById(R.id.authenticityHologram)
val Activity.artistImage: HologramBondedParallaxImageView get() = findViewById(R.id.artistImage)
val Activity.ticketsPager: ViewPager get() = findViewById(R.id.ticketsPager)
val Activity.ticketsPageIndicator: TabLayout get() = findViewById(R.id.ticketsPageIndicator)
val Activity.artistNameLabel: TextView get() = findViewById(R.id.artistNameLabel)
val Activity.tourNameLabel: TextView get() = findViewById(R.id.tourNameLabel)
val Activity.postponementCallout: TextView get() = findViewById(R.id.postponementCallout)
val Activity.venueLabel: TextView get() = findViewById(R.id.venueLabel)
val Activity.tbaContainer: LinearLayout get() = findViewById(R.id.tbaContainer)
val Activity.dateTimeLabel: TextView get() = findViewById(R.id.dateTimeLabel)
val Activity.ticketIndexLabel: TextView get() = findViewById(R.id.ticketIndexLabel)
