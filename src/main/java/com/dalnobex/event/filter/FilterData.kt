package com.dalnobex.event.filter

import android.content.Context
import android.util.SparseArray
import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.filter.adapter.FilterSectionAdapter.Section

/** The filter rows of the session and speaker lists, and the selection shared with their sheets. */
object FilterData {
    /**
     * Selection state lives in this singleton. It outlives any one sheet, and nothing here resets
     * it.
     */
    var selectedPosition = 0
    val selectedPositions = HashSet<Int>()

    /** Session list: sort by course, date, location or track (the same ids as the list's menu). */
    fun sessionsFilterArray(context: Context, editionId: Int): List<FilterModel> {
        val section = context.getString(R.string.sort_by)
        return listOf(
            FilterModel(context.getString(R.string.course), R.id.sort_by_course, section),
            FilterModel(context.getString(R.string.date), R.id.sort_by_date, section),
            FilterModel(context.getString(R.string.location), R.id.sort_by_location, section),
            FilterModel(context.getString(R.string.track), R.id.sort_by_track, section)
        )
    }

    /** Speaker list: alphabetical or by country. */
    fun speakersFilterArray(): List<FilterModel> {
        // This one takes the application context instead of a caller's context.
        val context = MyApp.getMyAppContext()
        val section = context.getString(R.string.sort_by)
        return listOf(
            FilterModel(context.getString(R.string.alphabetical), R.id.sort_by_alphabet, section),
            FilterModel(context.getString(R.string.country), R.id.sort_by_country, section)
        )
    }

    /** A section header wherever the section of the rows changes, keyed by the first row's position. */
    fun getFilterForCustomList(filters: List<FilterModel>): SparseArray<Section> {
        val sections = SparseArray<Section>()
        filters.forEachIndexed { index, model ->
            if (index == 0 || filters[index - 1].section != model.section) {
                sections.put(index, Section(index, model.section))
            }
        }
        return sections
    }

    fun getFiltersAndSortBySections(): List<Section> {
        val sections = getFilterForCustomList(speakersFilterArray())
        // Built from the speaker filters only. It gives one entry per header, in position order.
        return List(sections.size()) { sections.valueAt(it) }
    }
}
