/*
 * Displays one lounge's name and description in a card. newInstance stores the Lounge in the
 * arguments Bundle under extraLoungeKey, and onViewCreated reads it back by the same key once the
 * view exists.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.Lounge

class LoungeFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if arguments are missing or hold no Lounge, so create this fragment only
        // through newInstance.
        val lounge = arguments?.getSerializable(extraLoungeKey) as Lounge

        view.findViewById<TextView>(R.id.loungeTitle).text = lounge.name
        view.findViewById<TextView>(R.id.loungeDescription).text = lounge.description
    }

    override fun getLayoutResId() = R.layout.fragment_lounge_card

    companion object {

        val extraLoungeKey = "com.zensadex.consumer.fragment.LoungeFragment.EXTRA_LOUNGE"

        fun newInstance(lounge: Lounge): LoungeFragment {
            val fragment = LoungeFragment()

            val args = Bundle()
            args.putSerializable(extraLoungeKey, lounge)
            fragment.arguments = args

            return fragment
        }
    }
}
