/*
 * Wraps a row view that needs no binding and keeps no state.
 */
package com.zensadex.consumer.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
