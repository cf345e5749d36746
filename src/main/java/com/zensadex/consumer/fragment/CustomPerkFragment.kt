/*
 * Shows one custom perk's name and post-sale description on a card. newInstance stores the perk as
 * a Serializable in the arguments, and onViewCreated reads it back and fills the title and
 * description views of the fragment_custom_perk_card layout.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.CustomPerk

class CustomPerkFragment : BaseFragment() {

    companion object {
        private val argumentKey: String =
            "com.zensadex.consumer.fragment.CustomPerkFragment.EXTRA_CUSTOM_PERK"

        /**
         * The only path that puts the perk into the arguments, so onViewCreated can read it under
         * the same key.
         */
        fun newInstance(customPerk: CustomPerk): CustomPerkFragment {
            val bundle = Bundle().apply {
                putSerializable(argumentKey, customPerk)
            }
            return CustomPerkFragment().apply { arguments = bundle }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be created through newInstance. Missing arguments give null, and
        // casting null to the non-null CustomPerk throws.
        val customPerk = arguments?.getSerializable(argumentKey) as CustomPerk

        requireView().findViewById<TextView>(ViewIds.title).text =
            customPerk.name
        requireView().findViewById<TextView>(ViewIds.description).text =
            customPerk.postSaleDescription
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_custom_perk_card
    }
}
