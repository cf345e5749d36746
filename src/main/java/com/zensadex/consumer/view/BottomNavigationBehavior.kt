/*
 * Hides the bottom navigation bar as content scrolls down and shows it as content scrolls up, and
 * pins any Snackbar above the bar. A vertical nested scroll start records its type and stops any
 * running snap. Each pre-scroll step then moves the bar by the scroll delta, kept within its own
 * height. When the scroll stops, the bar animates fully in or fully out, depending on which half
 * it rests in. Snackbar anchoring is done as a side effect of layoutDependsOn.
 */
package com.zensadex.consumer.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import kotlin.math.max
import kotlin.math.min

/**
 * A simple CoordinatorLayout "Behaviour" for making the bottom bar
 * disappear when content is scrolled down, and for anchoring Snackbars
 * above it
 */
class BottomNavigationBehavior(context: Context, attrs: AttributeSet) :
        CoordinatorLayout.Behavior<BottomNavigationView>(context, attrs) {

    /**
     * Holds the type (touch or non-touch) passed to the latest accepted onStartNestedScroll;
     * onStopNestedScroll uses it to decide whether to snap.
     */
    private var lastStartedType: Int = 0

    /**
     * Created on first use and reused afterwards; cancelled whenever a new scroll starts or a new
     * snap begins.
     */
    private var hideAnimator: ValueAnimator? = null

    /**
     * When false, onStopNestedScroll leaves the bar wherever scrolling left it.
     */
    private var autoHideEnabled = true

    /**
     * Anchoring is a side effect here; the dependency answer itself comes unchanged from super.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: BottomNavigationView, dependency: View): Boolean {
        if (dependency is Snackbar.SnackbarLayout) {
            anchorToSnackbar(child, dependency)
        }
        return super.layoutDependsOn(parent, child, dependency)
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout,
                                     child: BottomNavigationView,
                                     directTargetChild: View,
                                     target: View,
                                     axes: Int,
                                     type: Int): Boolean {

        // Only a value equal to the vertical axis flag is accepted; a combined horizontal|vertical
        // value is refused.
        if (axes != ViewCompat.SCROLL_AXIS_VERTICAL) {
            return false
        }

        lastStartedType = type
        // Stops a running snap so the animation does not fight the new drag.
        hideAnimator?.let { it.cancel() }
        return true
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout,
                                   child: BottomNavigationView, target: View,
                                   dx: Int, dy: Int, consumed: IntArray,
                                   type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Positive dy (content moving up) pushes the bar down, and the result stays in 0..height;
        // e.g. height 56, translationY 50, dy 20 gives 70, clamped to 56, while dy -60 gives -10,
        // clamped to 0.
        child.translationY = max(0f, min(child.height.toFloat(), child.translationY + dy))
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout,
                                    child: BottomNavigationView,
                                    target: View, type: Int) {

        if(!autoHideEnabled) {
            return
        }

        // Snaps when the scroll began with a touch or when this stop ends a fling; e.g. with
        // height 56, translationY 28 meets the 28 threshold, so the bar hides.
        if (lastStartedType == ViewCompat.TYPE_TOUCH ||
                type == ViewCompat.TYPE_NON_TOUCH) {
            if (child.translationY >= child.height * 0.5f) {
                animateTranslation(child, false)
            } else {
                animateTranslation(child, true)
            }
        }
    }

    private fun animateTranslation(view: View, show: Boolean) {
        // The update listener captures the view from the first call, so every later animation
        // drives that same view.
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator().apply {
                interpolator = DecelerateInterpolator()
                duration = 150
                addUpdateListener { view.translationY = it.animatedValue as Float }
            }
        } else {
            hideAnimator!!.cancel()
        }

        // Starts from the current position, so an interrupted snap continues smoothly to 0 (shown)
        // or to the full height (hidden).
        hideAnimator!!.setFloatValues(view.translationY,
                if (show) 0f else view.height.toFloat())
        hideAnimator!!.start()
    }

    private fun anchorToSnackbar(bottomNavigationView: View,
                                 snackbarLayout: Snackbar.SnackbarLayout
    ) {
        val params = snackbarLayout.layoutParams
        // Only CoordinatorLayout params have anchor fields; any other layout leaves the Snackbar
        // where it is.
        if (params !is CoordinatorLayout.LayoutParams) {
            return
        }
        params.anchorId = bottomNavigationView.id
        params.gravity = Gravity.TOP
        params.anchorGravity = Gravity.TOP
        // Setting the params again requests a new layout with the anchor in place.
        snackbarLayout.layoutParams = params
    }
}
