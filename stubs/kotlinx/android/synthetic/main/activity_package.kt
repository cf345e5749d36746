// Stands in for the code the Kotlin Android Extensions plugin generated for layout activity_package.
package kotlinx.android.synthetic.main.activity_package

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zensadex.consumer.R

val Activity.packageNameTextView: TextView get() = findViewById(R.id.packageNameTextView)
val Activity.packageImage: ImageView get() = findViewById(R.id.packageImage)
val Activity.tierNameTextView: TextView get() = findViewById(R.id.tierNameTextView)
val Activity.perkCardFragmentContainer: FrameLayout get() = findViewById(R.id.perkCardFragmentContainer)
