/*
 * Builds a MultiStateView around one plain child and checks three things. Setting a state shows
 * only that state's view. The empty state's EmptyStateLayout shows the given sub title and button
 * text and passes a button click on to the view's own click listener. An exception message
 * replaces the title until resetMessage brings it back, and a null button listener hides the
 * button.
 */
package com.dalnobex.event.utils

import android.view.View
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home sections switch between content, loading and an EmptyStateLayout. */
@RunWith(RobolectricTestRunner::class)
class MultiStateViewTest {

    /**
     * The child is added before the content state's view is asked for.
     */
    private val view = MultiStateView(RuntimeEnvironment.getApplication()).apply { addView(View(context)) }
    private val content = view.getStateView(MultiStateView.VIEW_STATE_CONTENT)!!
    /**
     * A getter, so each use looks the view up again after the state has changed.
     */
    private val empty get() = view.getStateView(MultiStateView.VIEW_STATE_EMPTY) as EmptyStateLayout

    @Test
    fun onlyTheViewOfTheCurrentStateShows() {
        assertEquals(View.VISIBLE, content.visibility)
        view.showLoader()
        assertEquals(View.GONE, content.visibility)
        assertEquals(View.VISIBLE, view.getStateView(MultiStateView.VIEW_STATE_LOADING)!!.visibility)
        view.viewState = MultiStateView.VIEW_STATE_EMPTY
        assertEquals(View.GONE, view.getStateView(MultiStateView.VIEW_STATE_LOADING)!!.visibility)
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun emptyStateShowsItsTextsAndItsButtonClicksTheSection() {
        var clicked = false
        view.setOnClickListener { clicked = true }
        view.viewState = MultiStateView.VIEW_STATE_EMPTY
        // The null title leaves text_title hidden. The colour literal exceeds Int's range in
        // Kotlin, so it is a Long and toInt() wraps it to the signed ARGB int.
        view.setEmptySateWithConstraint(R.drawable.ic_information, 0xFF0000FF.toInt(), null, "No products", "Add one")
        val title = empty.findViewById<TextView>(R.id.text_title)
        assertEquals(View.GONE, title.visibility)
        assertEquals("No products", empty.findViewById<TextView>(R.id.text_sub_title).text.toString())
        val button = empty.findViewById<TextView>(R.id.btn_click)
        assertEquals("Add one", button.text.toString())
        // performClick returns true only when a listener ran, and clicked shows that the click
        // reached the section's own listener.
        assertTrue(button.performClick() && clicked)
    }

    @Test
    fun anExceptionMessageGivesWayToTheTitleAgain() {
        view.setEmptySate(R.drawable.ic_information, 0xFF0000FF.toInt(), "No lectures")
        // The exception text takes the title's place.
        empty.showException("Timeout")
        assertEquals("Timeout", empty.findViewById<TextView>(R.id.text_title).text.toString())
        empty.resetMessage()
        assertEquals("No lectures", empty.findViewById<TextView>(R.id.text_title).text.toString())
        // A null listener hides the button.
        empty.setOnButtonClick(null)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.btn_click).visibility)
    }
}
