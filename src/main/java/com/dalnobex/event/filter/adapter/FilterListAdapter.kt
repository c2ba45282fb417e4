/*
 * Shows each filter row with a check mark and the primary color when it is selected. A tap in a
 * holder becomes a position, through sectionListener when one is set. onViewClick then updates the
 * selection through selectItem and only afterwards passes the tapped item to
 * recyclerViewClickListener. previousPosition links taps: in single-select mode it names the row
 * to clear on the next tap.
 */
package com.dalnobex.event.filter.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.filter.FilterModel
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.IRealmSectionPosition

/**
 * Filter rows of the bottom sheet. A tap selects the row (single select: the previous one is
 * cleared; multi select: the row toggles) before the listener hears of it.
 */
class FilterListAdapter(context: Context, val isMultiSelect: Boolean = false) :
    BaseRecyclerViewAdapter<FilterModel, FilterListAdapter.FilterVH>(context), OnViewClickListener {

    var sectionListener: IRealmSectionPosition? = null
    /**
     * Starts at NO_POSITION (-1), which the range check in selectItem skips, so the first
     * single-select tap clears nothing.
     */
    var previousPosition = RecyclerView.NO_POSITION
        /**
         * Renames the generated accessors so they do not share JVM names with the explicit
         * getPreviousPosition and setPreviousPosition functions below.
         */
        @JvmName("previousPosition") get
        @JvmName("previousPosition") set

    fun getPreviousPosition() = previousPosition

    fun setPreviousPosition(position: Int) {
        previousPosition = position
    }

    fun setRecyclerClickListener(listener: OnRecyclerViewClickListener) {
        recyclerViewClickListener = listener
    }

    /** Marks the row at position selected; out-of-range positions are ignored. */
    fun selectItem(position: Int) {
        if (position !in items.indices) return
        if (isMultiSelect) {
            // A second tap on the same row deselects it. previousPosition is still updated, but
            // selectItem does not read it in this mode.
            items[position].isSelected = !items[position].isSelected
        } else {
            // For example, with previousPosition 2 a tap on row 5 clears row 2, selects row 5 and
            // stores 5. Tapping row 5 again keeps it selected.
            if (previousPosition in items.indices) items[previousPosition].isSelected = false
            items[position].isSelected = true
        }
        previousPosition = position
        // Redraws all rows, so both the cleared row and the newly selected row show their new
        // state.
        notifyDataSetChanged()
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        selectItem(position)
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterVH(inflater.inflate(R.layout.filter_item_view, parent, false), this)

    override fun onBindViewHolder(holder: FilterVH, position: Int) = holder.onBindView(getItem(position), position)

    inner class FilterVH(view: View, listener: OnViewClickListener) : BaseRecyclerViewHolder<FilterModel>(view, listener) {
        private val textName: AppCompatTextView = view.findViewById(R.id.text_filter_name)
        private val imgCheck: AppCompatImageView = view.findViewById(R.id.img_check)
        // Taken from the inflated layout before any bind changes it, so unselected rows can return
        // to this color.
        private val textColor = textName.currentTextColor

        init {
            view.setOnClickListener {
                // When a section listener is set, its result replaces the raw adapter position. A
                // result of NO_POSITION drops the tap.
                val position = sectionListener?.getSectionedPosition(absoluteAdapterPosition) ?: absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) onViewClickListener?.onViewClick(itemView as ViewGroup, it, position)
            }
        }

        override fun onBindView(item: FilterModel, position: Int) {
            textName.text = item.label
            textName.setTextColor(if (item.isSelected) mPrimaryColor else textColor)
            imgCheck.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
            ImageViewCompat.setImageTintList(imgCheck, ColorStateList.valueOf(mPrimaryColor))
        }
    }
}
