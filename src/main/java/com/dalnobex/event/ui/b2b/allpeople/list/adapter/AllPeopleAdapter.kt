/*
 * Shows section headers and person rows together, keeping both as ListItem rows in the base
 * adapter. A header is a DateGenericItem that holds its title string. A person row is a
 * GeneralGenericItem that holds an AllPeople. setPeople builds the rows in one of two ways: a
 * row-to-title map, where a key marks a header row and every other row takes the next person in
 * order, or a grouping of people by a section function. Binding picks the layout by view type:
 * type 0 inflates the header layout, any other type the person row. A tapped person goes to the
 * click listener with their position at tap time.
 */
package com.dalnobex.event.ui.b2b.allpeople.list.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.b2b.agenda.model.DateGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.GeneralGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.ListItem

/** People of the B2B directory, under the section headers the presenters build (keyed by row). */
class AllPeopleAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<ListItem, RecyclerView.ViewHolder>(context, listener) {

    /**
     * Recovers the people in row order by dropping header rows; the grouped mode of setPeople uses
     * it when appending.
     */
    val people: List<AllPeople> get() = items.filterIsInstance<GeneralGenericItem<AllPeople>>().map { it.data }

    /**
     * Replaces ([append] false) or extends the rows; [titles] maps a row to its header, or with
     * [sectionOf] each person goes under the header of their own section, whatever the list's order.
     */
    fun setPeople(titles: SparseArray<String>, list: List<AllPeople>, append: Boolean = false, sectionOf: ((AllPeople) -> String)? = null) {
        // Grouped mode: groupBy keeps each section in the order it first appears, so appended
        // people join sections already shown instead of opening a second header. E.g. shown [A:
        // p1] plus appended [p2 in B, p3 in A] gives A, p1, p3, B, p2.
        if (sectionOf != null) return addItems((if (append) people + list else list).groupBy(sectionOf).flatMap { (title, group) ->
            listOf<ListItem>(DateGenericItem<String>().apply { date = title }) + group.map { GeneralGenericItem<AllPeople>().apply { data = it } }
        })
        val rows = if (append) items.toMutableList() else mutableListOf()
        var next = 0
        // Keys of titles are row indexes, so the loop covers people plus headers. E.g. 3 people
        // with headers at 0 and 2 give header, person 0, header, person 1, person 2. When
        // appending, keys count from the first new row, not from the start of the whole list.
        for (row in 0 until list.size + titles.size()) {
            val title = titles.get(row)
            rows += if (title != null) DateGenericItem<String>().apply { date = title }
            else GeneralGenericItem<AllPeople>().apply { data = list[next++] }
        }
        // In both modes the full row list, including the kept rows when appending, goes to
        // addItems.
        addItems(rows)
    }

    override fun getItemViewType(position: Int) = getItem(position).type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(
            if (viewType == 0) R.layout.b2b_people_header_item else R.layout.home_row_item_view, parent, false)) {}

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val title = holder.itemView.findViewById<TextView>(R.id.text_title)
        if (item is DateGenericItem<*>) {
            // Header rows carry their title as a String in date, as setPeople sets it.
            title.text = item.date as String
            return
        }
        val person = (item as GeneralGenericItem<AllPeople>).data
        // A null completeName falls back to name. The subtitle joins entity and country name and
        // drops whichever is null, so it may hold one part or be empty.
        title.text = person.completeName ?: person.name
        holder.itemView.findViewById<TextView>(R.id.text_sub_title).text =
            listOfNotNull(person.entityName, person.country?.countryName).joinToString(", ")
        // The listener gets the person itself and the position read at tap time, not the one from
        // binding.
        holder.itemView.setOnClickListener { v: View ->
            recyclerViewClickListener?.onItemViewClick(person, holder.itemView as? ViewGroup, v, holder.absoluteAdapterPosition)
        }
    }
}

/** The header titles of sections keyed by row. */
fun <S> SparseArray<S>.titles(title: (S) -> String) =
    SparseArray<String>().also { for (i in 0 until size()) it.put(keyAt(i), title(valueAt(i))) }
