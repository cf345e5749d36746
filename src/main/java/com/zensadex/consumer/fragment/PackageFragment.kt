/*
 * Displays a package's HTML description in a card. newInstance passes the package through the
 * arguments Bundle under extraPackageKey, and onViewCreated reads it back and renders it with
 * tappable links.
 */
package com.zensadex.consumer.fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.BasicPackage
import com.zensadex.consumer.util.ListTagHandler

class PackageFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if no BasicPackage was stored under this key, so build the fragment with
        // newInstance.
        val basicPackage = arguments?.getSerializable(extraPackageKey) as BasicPackage

        // The Html.fromHtml overload that takes flags exists only from API 24 (N), so older
        // versions use the three-argument overload; both send list tags through ListTagHandler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.findViewById<TextView>(R.id.packageDescription).text =
                Html.fromHtml(basicPackage.description, Html.FROM_HTML_MODE_LEGACY, null, ListTagHandler())
        } else {
            view.findViewById<TextView>(R.id.packageDescription).text =
                Html.fromHtml(basicPackage.description, null, ListTagHandler())
        }
        // Setting LinkMovementMethod is what makes links in the parsed HTML respond to taps.
        view.findViewById<TextView>(R.id.packageDescription).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getLayoutResId() = R.layout.fragment_package_card

    companion object {
        val extraPackageKey = "com.zensadex.consumer.fragment.PackageFragment.EXTRA_PACKAGE"

        fun newInstance(basicPackage: BasicPackage): PackageFragment {
            val fragment = PackageFragment()

            val args = Bundle()
            args.putSerializable(extraPackageKey, basicPackage)
            fragment.arguments = args

            return fragment
        }
    }
}
