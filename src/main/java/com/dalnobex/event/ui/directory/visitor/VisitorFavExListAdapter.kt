/*
 * Shows a list of favourite-exhibitor records, with one row per record holding the visitor's name,
 * company and job title, plus a message icon tinted in the primary colour. The adapter builds each
 * row's holder from visitor_item_view and hands itself to the holder as its OnViewClickListener.
 * Its onViewClick turns the reported position back into an item and forwards the item, parent,
 * view and position to the recycler-view click listener given at construction.
 */
package com.dalnobex.event.ui.directory.visitor

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavExhibitor

class VisitorFavExListAdapter(
        context: Context,
        onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<RMVisitorsFavExhibitor, BaseRecyclerViewHolder<RMVisitorsFavExhibitor>>(context, onRecyclerViewClickListener), OnViewClickListener {

    /**
     * recyclerViewClickListener is nullable, so with no listener set a tap is dropped without
     * error.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * mPrimaryColor is read only when a holder is created, so holders built before a colour change
     * keep the old icon tint.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<RMVisitorsFavExhibitor> =
            VisitorViewHolder(inflater.inflate(R.layout.visitor_item_view, parent, false), this.mPrimaryColor, this)

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<RMVisitorsFavExhibitor>, position: Int) {
        val exhibitorsFavExhibitor = getItem(position)
        viewHolder.onBindView(exhibitorsFavExhibitor, position)

    }

    inner class VisitorViewHolder(itemView: View, primaryColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<RMVisitorsFavExhibitor>(itemView, onViewClickListener) {
        lateinit var textName: TextView
        lateinit var textJobTitle: TextView
        lateinit var imgMessage: ImageView
        private lateinit var textCompany: TextView

        init {
            textName = itemView.findViewById(com.dalnobex.derma032019.R.id.text_visitor_name)
            textCompany = itemView.findViewById(com.dalnobex.derma032019.R.id.text_company)
            textJobTitle = itemView.findViewById(com.dalnobex.derma032019.R.id.text_job_title)
            imgMessage = itemView.findViewById(com.dalnobex.derma032019.R.id.img_message)
            itemView.setOnClickListener { onClickPerform(it) }
            // The tint is set once per holder and never again in onBindView, so every row reuses
            // the same tint.
            ImageViewCompat.setImageTintList(imgMessage, ColorStateList.valueOf(primaryColor))
        }

        /**
         * imgMessage is not touched here, so the icon stays as the layout defines it on every row.
         */
        override fun onBindView(item: RMVisitorsFavExhibitor, position: Int) {
            // Each record must carry a registration, because a null one throws a
            // NullPointerException while the row is being bound.
            val visitor = item.registration!!
            val fullName = visitor.fullName
            textName.text = fullName
            textCompany.text = visitor.entityName
            textJobTitle.text = visitor.userTitle
        }

    }
}
