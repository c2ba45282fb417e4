/*
 * Builds the sort filter sheet on a plain activity. It wires a section adapter over a list adapter
 * as a screen would and preselects the first filter. It then taps another row to check that the
 * selection moves and that the sheet uses its accent colour.
 */
package com.dalnobex.event.filter

import android.graphics.Color
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalnobex.event.R
import com.dalnobex.event.filter.adapter.FilterListAdapter
import com.dalnobex.event.filter.adapter.FilterSectionAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The session list's filter sheet: rows under their section, one selected at a time. */
@RunWith(RobolectricTestRunner::class)
class FilterBottomDialogTest {

    @Test
    fun tappingAFilterSelectsItInsteadOfThePreviousOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Red is the accent passed in, and the clear-all text is expected to take it.
        val dialog = FilterBottomDialog(Color.RED, activity)
        dialog.showDialog()
        val filters = FilterData.sessionsFilterArray(activity, 1)
        val listAdapter = FilterListAdapter(activity)
        val sectionAdapter = FilterSectionAdapter(activity, listAdapter)
        var picked: FilterModel? = null
        listAdapter.setRecyclerClickListener { obj, _, _, _ -> picked = obj as FilterModel }
        sectionAdapter.enableSectionListener(true)
        sectionAdapter.addItems(FilterData.getFilterForCustomList(filters), filters)
        dialog.filtersRecyclerView.layoutManager = LinearLayoutManager(activity)
        dialog.filtersRecyclerView.adapter = sectionAdapter
        // Preselects the first filter, so the tap must also clear that selection.
        listAdapter.selectItem(0)
        // Idling lets the RecyclerView lay out, so view holders exist for the tap.
        shadowOf(Looper.getMainLooper()).idle()

        // row 3 of the sheet is the third filter: row 0 is the "Sort by" header
        dialog.filtersRecyclerView.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        assertEquals(R.id.sort_by_location, picked!!.sortById)
        assertTrue(picked!!.isSelected)
        assertFalse(filters[0].isSelected)
        // previousPosition counts filters only, so the row at adapter position 3 is filter index
        // 2.
        assertEquals(2, listAdapter.previousPosition)
        assertEquals(Color.RED, dialog.txtClearAll.currentTextColor)
    }
}
