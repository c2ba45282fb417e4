/*
 * Binds RMExhibitorBrochure rows for FragmentBrochureList, which sets myBrochures through
 * setMyBroucher and sets showBag before items arrive. The row and its bag icon both route clicks
 * through the holder's onClickPerform to onViewClick. onViewClick forwards the item at that
 * position to the fragment's listener, and the fragment tells the two apart by view id. Both flags
 * are read at bind time, so a change shows only after the next redraw.
 */
package com.dalnobex.event.ui.brochure.list.adapter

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
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.utils.setTintColor

/**
 * Brochures: name and description; the owner's list tells which await approval. With [showBag]
 * each row has a bag button (filled when the brochure is in My Bag); a tap on it is reported
 * with the button as the clicked view.
 */
class BrochureListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    BaseRealmRecyclerViewAdapter<RMExhibitorBrochure, BrochureListAdapter.Holder>(context, listener), OnViewClickListener {
    /**
     * When true, rows whose approved is not 1 show the pending-approval text in place of the
     * description.
     */
    private var myBrochures = false
    var showBag = false

    fun setMyBroucher(mine: Boolean) {
        myBrochures = mine
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflater.inflate(R.layout.brochure_item_view, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.onBindView(getItem(position), position)

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    inner class Holder(view: View) : BaseRecyclerViewHolder<RMExhibitorBrochure>(view, this) {
        private val title: TextView = view.findViewById(R.id.text_title)
        private val subTitle: TextView = view.findViewById(R.id.text_sub_title)
        private val bag: ImageView = view.findViewById(R.id.img_bag)

        init {
            view.setOnClickListener(::onClickPerform)
            bag.setOnClickListener(::onClickPerform)
        }

        override fun onBindView(item: RMExhibitorBrochure, position: Int) {
            title.text = item.name
            subTitle.text = if (myBrochures && item.approved != 1) context.getString(R.string.pending_approval) else item.description
            bag.visibility = if (showBag) View.VISIBLE else View.GONE
            // Only status 1 counts as in the bag. A null link or status 3 shows the outline icon.
            bag.setImageResource(if (item.myBag?.status == 1) R.drawable.ic_bag_filled else R.drawable.ic_bag_outline)
            bag.setTintColor(mPrimaryColor)
        }
    }
}
