package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A view pager that ignores all swipes and drags. Useful for preventing internal paged views
 * from swiping
 * */
class NonSwipableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * Never intercepting leaves every touch to the child views.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Drags are ignored, so pages only change through code such as setCurrentItem.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
