// Stands in for the code the Kotlin Android Extensions plugin generated for layout row_event_with_users_seats (view variant).
package kotlinx.android.synthetic.main.row_event_with_users_seats.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zensadex.consumer.R

/**
 * Each getter searches the receiver view and its descendants with findViewById on every access.
 */
val View.artistNameLabel: TextView get() = findViewById(R.id.artistNameLabel)
val View.venueNameLabel: TextView get() = findViewById(R.id.venueNameLabel)
val View.postponementCallout: TextView get() = findViewById(R.id.postponementCallout)
val View.numberOfTixLabel: TextView get() = findViewById(R.id.numberOfTixLabel)
val View.orderNumberLabel: TextView get() = findViewById(R.id.orderNumberLabel)
val View.eventListImage: ImageView get() = findViewById(R.id.eventListImage)
val View.tbaContainer: LinearLayout get() = findViewById(R.id.tbaContainer)
val View.eventTimeLabel: TextView get() = findViewById(R.id.eventTimeLabel)
