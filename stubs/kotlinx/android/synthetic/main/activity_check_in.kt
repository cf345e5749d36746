// Stands in for the code the Kotlin Android Extensions plugin generated for layout activity_check_in.
package kotlinx.android.synthetic.main.activity_check_in

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R

/**
 * Each getter calls findViewById on the activity every time it is read, while the plugin's
 * generated code caches the views it finds for each activity.
 */
val Activity.checkInSeatList: RecyclerView get() = findViewById(R.id.checkInSeatList)
val Activity.loadingSeatsTextView: TextView get() = findViewById(R.id.loadingSeatsTextView)
val Activity.notCheckedInSection: LinearLayout get() = findViewById(R.id.notCheckedInSection)
val Activity.checkedInSection: LinearLayout get() = findViewById(R.id.checkedInSection)
val Activity.eventArtistName: TextView get() = findViewById(R.id.eventArtistName)
val Activity.eventStartsAt: TextView get() = findViewById(R.id.eventStartsAt)
val Activity.eventLocation: TextView get() = findViewById(R.id.eventLocation)
val Activity.eventImage: ImageView get() = findViewById(R.id.eventImage)
val Activity.checkInTimePreamble: TextView get() = findViewById(R.id.checkInTimePreamble)
val Activity.checkInTime: TextView get() = findViewById(R.id.checkInTime)
val Activity.checkInButton: Button get() = findViewById(R.id.checkInButton)
val Activity.checkInError: TextView get() = findViewById(R.id.checkInError)
val Activity.checkInNotAvailableLabel: TextView get() = findViewById(R.id.checkInNotAvailableLabel)
val Activity.securingPositionButton: TextView get() = findViewById(R.id.securingPositionButton)
