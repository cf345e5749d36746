/*
 * Shows an entrance's description, and swaps in an early-entry header when the entrance is flagged
 * for early entry. newInstance stores the Entrance as a Serializable argument, and onViewCreated
 * reads it back to fill the fragment_entrance layout.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.Entrance

class EntranceFragment : BaseFragment() {

    companion object {
        private val argumentKey: String =
            "com.zensadex.consumer.fragment.EntranceFragment.EXTRA_ENTRANCE"

        fun newInstance(entrance: Entrance): EntranceFragment {
            val bundle = Bundle().apply {
                putSerializable(argumentKey, entrance)
            }
            return EntranceFragment().apply { arguments = bundle }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be created through newInstance. Casting a missing argument to the
        // non-null Entrance throws.
        val entrance =
            arguments?.getSerializable(argumentKey) as Entrance

        requireView().findViewById<TextView>(ViewIds.entranceDescription).text =
            entrance.description

        // For entrances without early entry, the header keeps the text defined in the layout.
        if (entrance.earlyEntry) {
            requireView().findViewById<TextView>(ViewIds.entranceHeader).text =
                resources.getString(R.string.early_entry_header)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_entrance
    }
}
