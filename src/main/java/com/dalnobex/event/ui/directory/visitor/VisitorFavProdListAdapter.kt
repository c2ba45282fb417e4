/*
 * Adapter for RMVisitorsFavProduct rows, each showing the linked registration's name, company and
 * job title. The anonymous holder routes the row click through onClickPerform to onViewClick,
 * which forwards the item at that position to the screen's listener. When the holder is created it
 * also tints the message icon once with mPrimaryColor.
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
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavProduct

/** The visitors who favourited the user's products; a row tap goes to the click listener. */
class VisitorFavProdListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<RMVisitorsFavProduct, BaseRecyclerViewHolder<RMVisitorsFavProduct>>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    /**
     * The item is looked up by position at click time, so the listener gets whatever row currently
     * sits at that position.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<RMVisitorsFavProduct> =
        object : BaseRecyclerViewHolder<RMVisitorsFavProduct>(inflater.inflate(R.layout.visitor_item_view, parent, false), this) {
            val textName: TextView = itemView.findViewById(R.id.text_visitor_name)
            val textCompany: TextView = itemView.findViewById(R.id.text_company)
            val textJobTitle: TextView = itemView.findViewById(R.id.text_job_title)

            init {
                itemView.setOnClickListener { onClickPerform(it) }
                ImageViewCompat.setImageTintList(itemView.findViewById<ImageView>(R.id.img_message), ColorStateList.valueOf(mPrimaryColor))
            }

            override fun onBindView(item: RMVisitorsFavProduct, position: Int) {
                // Every item must carry a registration. A null one makes the !! throw during
                // binding.
                val visitor = item.registration!!
                textName.text = visitor.fullName
                textCompany.text = visitor.entityName
                textJobTitle.text = visitor.userTitle
            }
        }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<RMVisitorsFavProduct>, position: Int) =
        viewHolder.onBindView(getItem(position), position)
}
