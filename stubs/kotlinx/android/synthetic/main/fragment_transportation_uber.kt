// Stands in for the code the Kotlin Android Extensions plugin generated for layout fragment_transportation_uber.
package kotlinx.android.synthetic.main.fragment_transportation_uber

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zensadex.consumer.R

val Fragment.uberDescription: TextView get() = requireView().findViewById(R.id.uberDescription)
val Fragment.topText: TextView get() = requireView().findViewById(R.id.topText)
val Fragment.uberLogin: Button get() = requireView().findViewById(R.id.uberLogin)
val Fragment.uberApplyCode: Button get() = requireView().findViewById(R.id.uberApplyCode)
val Fragment.requestUber: Button get() = requireView().findViewById(R.id.requestUber)
