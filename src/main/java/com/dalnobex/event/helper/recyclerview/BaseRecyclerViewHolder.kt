/*
 * View holder bases. Subclasses bind an item in onBindView and route clicks to onClickPerform,
 * which reports them to OnViewClickListener with the holder's current position. The Realm variant
 * adds nothing.
 */
package com.dalnobex.event.helper.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Holder that binds one item and reports clicks with its current adapter position. */
abstract class BaseRecyclerViewHolder<T>(
    itemView: View,
    protected val onViewClickListener: OnViewClickListener?
) : RecyclerView.ViewHolder(itemView) {

    abstract fun onBindView(item: T, position: Int)

    fun onClickPerform(view: View) {
        // The position is read at click time, not at bind time, so rows that moved since binding
        // still report correctly. NO_POSITION, as while the holder is being removed, drops the
        // click.
        val position = absoluteAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            // The row is passed as parent only when it is a ViewGroup, otherwise null.
            onViewClickListener?.onViewClick(itemView as? ViewGroup, view, position)
        }
    }
}

abstract class BaseRealmRecyclerViewHolder<T>(view: View, onViewClickListener: OnViewClickListener?) :
    BaseRecyclerViewHolder<T>(view, onViewClickListener)
