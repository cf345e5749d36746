package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.zensadex.consumer.activity.ZensaDexActivity
import com.zensadex.consumer.ui.LoadingState

/**
 * Base class for fragments handling some common logic
 */
abstract class BaseFragment : Fragment() {



    private var viewCreatedListener: ViewCreatedListener? = null
    private var skipVisibleHintCheck: Boolean = false

    fun setViewCreatedListener(listener: ViewCreatedListener?) {
        this.viewCreatedListener = listener
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedinstance: Bundle?): View? {
        // onViewCreated already calls onBecameVisible for this view. The flag stops the onResume
        // right after it from calling it a second time.
        skipVisibleHintCheck = true
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // On later resumes, such as coming back from another activity, a visible fragment is
        // notified again.
        if (!skipVisibleHintCheck && userVisibleHint) {
            onBecameVisible()
        }
        skipVisibleHintCheck = false
    }

    /**
     * Handles visibility and notifies the listener that the page is ready,
     * so make sure to call super.onViewCreated from subclass
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses must call super here, or onBecameVisible and onPageReady never fire for the
        // new view.
        if (userVisibleHint) {
            onBecameVisible()
        }
        viewCreatedListener?.onPageReady()
    }

    open fun onBecameVisible() {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes before the view exists are skipped. onViewCreated picks them up instead.
        if (view != null && isVisibleToUser) {
            onBecameVisible()
        }
    }

    /**
     * A check to determine if the activity containing
     * this fragment is busy or not.
     *
     * @return True if the containing activity is busy.
     */
    val isActivityReady: Boolean
        get() {
            // The cast throws when there is no host activity or it is not a ZensaDexActivity.
            val activity = activity as ZensaDexActivity
            return activity.isLoading
        }

    fun onLoaded(newPageLoadStatus: LoadingState) {
        val activity = activity
        // Without a ZensaDexActivity host the status is dropped.
        if (activity != null && activity is ZensaDexActivity) {
            activity.setLoadStatus(newPageLoadStatus)
        }
    }

    /**
     * True if any one of these holds.
     */
    protected val isViewGone: Boolean
        get() = isRemoving || activity == null || isDetached || !isAdded || view == null



    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ViewCreatedListener {
        fun onPageReady()
    }
}
