/*
 * Interleaves section header rows with the rows of a FilterListAdapter in one RecyclerView.
 * addItems stores each header under its adapter position and passes the rows to the base adapter.
 * A full refresh of the base adapter reaches this adapter through the observer set up in init.
 * Header positions are inflated and bound here; every other position becomes a base row index
 * through getSectionedPosition and is handed to the base adapter.
 */
package com.dalnobex.event.filter.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.filter.FilterModel
import com.dalnobex.event.helper.recyclerview.section.IRealmSectionPosition

/** Shows the rows of a FilterListAdapter under section headers. */
class FilterSectionAdapter(context: Context, private val baseAdapter: FilterListAdapter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), IRealmSectionPosition {

    /** A header titled title before the row at firstPosition of the base list. */
    class Section(val firstPosition: Int, val title: String)

    private val inflater = LayoutInflater.from(context)
    private val headers = SparseArray<Section>() // keyed by position in this adapter

    init {
        /**
         * Only onChanged is relayed. The base adapter's addItems ends in notifyDataSetChanged,
         * which lands here and redraws headers and rows together.
         */
        baseAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
        })
    }

    /**
     * Lets the base adapter map sectioned positions through this adapter; false detaches it.
     */
    fun enableSectionListener(enable: Boolean) {
        baseAdapter.sectionListener = if (enable) this else null
    }

    fun addItems(sections: SparseArray<Section>, items: List<FilterModel>) {
        headers.clear()
        for (i in 0 until sections.size()) {
            val section = sections.valueAt(i)
            // Adding i, the number of headers already placed, shifts each header past the earlier
            // ones. For example, sections at rows 0 and 3 land at 0 and 4, so rows 0–2 sit at 1–3
            // and row 3 at 5.
            headers.put(section.firstPosition + i, section)
        }
        baseAdapter.addItems(items)
    }

    /**
     * Keys the list by firstPosition, so the SparseArray holds it in ascending order; two sections
     * with the same firstPosition keep only the last one.
     */
    fun addItems(sections: List<Section>, items: List<FilterModel>) =
        addItems(SparseArray<Section>().apply { sections.forEach { put(it.firstPosition, it) } }, items)

    /**
     * Counts the header keys below the position and subtracts them. With headers at 0 and 4,
     * position 5 gives 5 - 2 = 3; a header position gives NO_POSITION.
     */
    override fun getSectionedPosition(position: Int): Int {
        if (position == RecyclerView.NO_POSITION || headers.get(position) != null) return RecyclerView.NO_POSITION
        var before = 0
        for (i in 0 until headers.size()) if (headers.keyAt(i) < position) before++
        return position - before
    }

    /**
     * Every header adds one row to the base adapter's rows.
     */
    override fun getItemCount() = baseAdapter.itemCount + headers.size()

    override fun getItemViewType(position: Int) = if (headers.get(position) != null) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == HEADER) object : RecyclerView.ViewHolder(inflater.inflate(R.layout.filter_section_item, parent, false)) {}
        else baseAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val header = headers.get(position)
        if (header != null) {
            holder.itemView.findViewById<TextView>(R.id.text_section_title).text = header.title
        } else {
            baseAdapter.onBindViewHolder(holder as FilterListAdapter.FilterVH, getSectionedPosition(position))
        }
    }

    private companion object {
        const val HEADER = 0
        const val ITEM = 1
    }
}
