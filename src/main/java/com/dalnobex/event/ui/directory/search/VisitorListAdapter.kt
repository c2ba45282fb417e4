/*
 * Shows search results as rows of name, company and job title, each with a message icon tinted in
 * the edition's primary color. A row tap goes from the view holder to this adapter, which
 * implements OnViewClickListener. The adapter then forwards the item at that position to the
 * listener the activity passed in.
 */
package com.dalnobex.event.ui.directory.search

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class VisitorListAdapter(context: Context,
                         onRecyclerViewClickListener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<VisitorInfo, BaseRecyclerViewHolder<VisitorInfo>>(context, onRecyclerViewClickListener),
        OnViewClickListener {

    /**
     * The position is turned back into its VisitorInfo, so the activity receives the item itself.
     * Nothing happens if no listener was set.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (recyclerViewClickListener != null) {
            recyclerViewClickListener!!.onItemViewClick(getItem(position), parent, view, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VisitorInfo> {
        val view = inflater.inflate(R.layout.visitor_item_view, parent, false)
        // The primary color is read now and stored in the holder. A color set later reaches only
        // the holders created after that.
        return VisitorViewHolder(view, mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VisitorInfo>, position: Int) {
        val visitor = getItem(position)
        viewHolder.onBindView(visitor, position)
    }

    inner class VisitorViewHolder(itemView: View,
                                  private val primaryColor: Int,
                                  onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VisitorInfo>(itemView, onViewClickListener) {

        private val textName: TextView = itemView.findViewById(com.dalnobex.derma032019.R.id.text_visitor_name)
        private val textCompany: TextView = itemView.findViewById(com.dalnobex.derma032019.R.id.text_company)
        private val textJobTitle: TextView = itemView.findViewById(com.dalnobex.derma032019.R.id.text_job_title)
        private val imgMessage: ImageView = itemView.findViewById(com.dalnobex.derma032019.R.id.img_message)

        init {
            // Taps anywhere on the row go through the base holder's onClickPerform, with this
            // adapter given as the listener.
            itemView.setOnClickListener(this::onClickPerform)
            ImageViewCompat.setImageTintList(imgMessage, ColorStateList.valueOf(primaryColor))
        }

        override fun onBindView(item: VisitorInfo, position: Int) {
            textName.text = item.fullName
            textCompany.text = item.entityName
            textJobTitle.text = item.userTitle
        }
    }


}
