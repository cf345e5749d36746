/*
 * Shows one package and the tier it belongs to. createIntent stores the BasicPackage and Tier as
 * serializable extras, and onCreate reads them back with the same private keys. It then sets the
 * package name, shows the first package image if there is one, and adds a PackageFragment for the
 * package into perkCardFragmentContainer.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.BasicPackage
import com.zensadex.consumer.api.model.Tier
import com.zensadex.consumer.fragment.PackageFragment
import com.zensadex.consumer.fragments.fragmentHelper
import com.zensadex.consumer.util.setImageFromUrl
import kotlinx.android.synthetic.main.activity_package.*

class PackageActivity : ZensaDexActivity() {
    private lateinit var basicPackage: BasicPackage
    private lateinit var tier: Tier

    private lateinit var card: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)

        // The cast throws if the extra is missing, so the intent must come from createIntent.
        basicPackage = intent.getSerializableExtra(EXTRA_PACKAGE) as BasicPackage
        packageNameTextView.text = basicPackage.name

        // If images is null or empty, packageImage keeps its layout default; otherwise only the
        // first image is loaded.
        if (basicPackage.images != null && !basicPackage.images!!.isEmpty()) {
            packageImage.setImageFromUrl(basicPackage.images!![0].imageUrl)
        }

        setupPerkCard(basicPackage)

        tier = intent.getSerializableExtra(EXTRA_TIER) as Tier
        tierNameTextView.text = tier.name
    }

    private fun setupPerkCard(basicPackage: BasicPackage) {
        val targetId = perkCardFragmentContainer.id
        // The fragment gets the same package that fills this screen's header.
        card = PackageFragment.newInstance(basicPackage)

        fragmentHelper(this).addFragment(targetId, card)
    }

    companion object {
        /**
         * The key strings only have to match between createIntent and onCreate, which both use
         * these constants.
         */
        private const val EXTRA_PACKAGE =
            "com.zensadex.consumer.activity.PackagedTicketActivity.EXTRA_PACKAGE"
        private const val EXTRA_TIER =
            "com.zensadex.consumer.activity.PackagedTicketActivity.EXTRA_TIER"

        fun createIntent(context: Context, basicPackage: BasicPackage, tier: Tier): Intent {
            val intent = Intent(context, PackageActivity::class.java)

            intent.putExtra(EXTRA_PACKAGE, basicPackage)
            intent.putExtra(EXTRA_TIER, tier)

            return intent
        }
    }
}
