/*
 * A row showing an icon, a header, a detail line and an optional right arrow for a perk. The Style
 * value chooses one of two layouts. When the view is built from XML, its initial content comes
 * from PerkButton attributes. The setters update the same child views afterwards, in any order.
 */
package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.zensadex.consumer.R
import com.zensadex.consumer.util.setImageFromUrl

class PerkButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        styling: Style = Style.STANDARD) : LinearLayout(context, attrs, defStyleAttr) {

    enum class Style {
        STANDARD,
        PACKAGED
    }

    init {

        // The layout is chosen once, at construction; later changes need a new view.
        when (styling) {
            Style.STANDARD -> View.inflate(context, R.layout.view_perk_button, this)
            Style.PACKAGED -> View.inflate(context, R.layout.view_packaged_perk_button, this)
        }

        // Without attrs (created in code), the inflated layout's defaults remain until the setters
        // are called.
        if (attrs != null) {

            val styled = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.PerkButton,
                    0, 0)

            try {

                // A missing icon attribute yields 0, which clears the image.
                val icon = styled.getResourceId(R.styleable.PerkButton_perk_1_icon, 0)
                findViewById<ImageView>(R.id.perkIcon)?.setImageResource(icon)

                val header = styled.getString(R.styleable.PerkButton_perk_4_header)
                // The header is set only when the attribute exists, but the detail is always set,
                // so a missing detail clears any layout text.
                header?.let { setHeader(it) }

                val detail = styled.getString(R.styleable.PerkButton_perk_3_detail)
                setDetail(detail)

                // The arrow shows unless the attribute turns it off.
                val showArrow = styled.getBoolean(R.styleable.PerkButton_perk_2_showArrow, true)
                findViewById<View>(R.id.perkRightArrow).visibility = if (showArrow) VISIBLE else GONE

            } finally {
                // Recycled in finally, so the TypedArray is released even if a lookup throws.
                styled.recycle()
            }
        }

    }

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.perkIcon)?.setImageResource(icon)
    }

    fun setIconFromUrl(url: String) {
        findViewById<ImageView>(R.id.perkIcon)?.setImageFromUrl(url)
    }

    fun setDetail(detail: String?) {
        findViewById<TextView>(R.id.perkDetail).text = detail
    }

    fun setHeader(textHeader: String) {
        findViewById<TextView>(R.id.perkHeader).text = textHeader
    }


}
