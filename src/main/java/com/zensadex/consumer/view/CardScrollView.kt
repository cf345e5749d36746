/*
 * Lets the scroll view scroll only for touches that land on one of its cards. A card is any direct
 * child of the first child. Touches anywhere else return false, so the scroll view does not
 * consume them.
 */
package com.zensadex.consumer.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ScrollView

/**
 * Extension of ScrollView that only scrolls if the user touches one of its cards
 */
class CardScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ScrollView(context, attrs, defStyleAttr) {


    override fun onTouchEvent(ev: MotionEvent?): Boolean {

        if (ev != null && this.childCount > 0) {
            val contentView = getChildAt(0) as ViewGroup
            // Compares raw screen coordinates with each card's global visible rect, so offscreen
            // or clipped parts do not count.
            for (cardPosition in 0..(contentView.childCount-1)) {
                val card = contentView.getChildAt(cardPosition)
                val viewRect = Rect()
                card.getGlobalVisibleRect(viewRect)
                if (viewRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    return super.onTouchEvent(ev)
                }
            }
        }

        return false

    }

}
