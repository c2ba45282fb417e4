/*
 * Base class of the home lists: subclasses supply only bind and itemKey. It inflates the given
 * layout into a Holder, binds each position through bind, and reports row ids from itemKey. The
 * Holder wires its root view to onClickPerform, which calls back through OnViewClickListener into
 * onViewClick. That call passes the row's item to onItemViewClick.
 */
package com.dalnobex.event.ui.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.utils.loadImage

/**
 * The home screen's lists: one row layout with an image, a title and a subtitle; a tap reports the
 * row's item to the listener.
 */
abstract class HomeListAdapter<T>(context: Context, listener: OnRecyclerViewClickListener?, private val layout: Int) :
    BaseRealmRecyclerViewAdapter<T, HomeListAdapter.Holder>(context, listener), OnViewClickListener {

    abstract fun bind(row: Holder, item: T)

    /** A stable key of the item for setHasStableIds. */
    abstract fun itemKey(item: T): Long

    /**
     * Two items with the same key get the same row id, so keys must differ between items.
     */
    override fun getItemId(position: Int) = itemKey(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflater.inflate(layout, parent, false), this)

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder, getItem(position))

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // Nothing happens when no listener was given.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    fun clearItems() = addItems(emptyList())

    protected fun Holder.show(title: String?, subTitle: String?, image: String? = null) {
        this.title.text = title
        this.subTitle.text = subTitle
        // Images load only into layouts that have img_icon. Any address starting with http,
        // including https, is used whole; anything else is put after baseStorageURL, so "a/b.png"
        // loads from baseStorageURL followed by "a/b.png".
        if (!image.isNullOrEmpty()) icon?.let { loadImage(context, if (image.startsWith("http")) image else baseStorageURL + image, it) }
    }

    class Holder(view: View, listener: OnViewClickListener) : BaseRecyclerViewHolder<Any?>(view, listener) {
        val icon: ImageView? = view.findViewById(R.id.img_icon)
        val title: TextView = view.findViewById(R.id.text_title)
        val subTitle: TextView = view.findViewById(R.id.text_sub_title)

        init {
            // The whole row view is the click target.
            view.setOnClickListener(this::onClickPerform)
        }

        /**
         * Left empty because the adapter's bind fills the row.
         */
        override fun onBindView(item: Any?, position: Int) {}
    }
}
