/*
 * Hides the soft keyboard, using the window of the passed view, or of the focused view when none
 * is passed.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    @JvmStatic
    fun hideSoftInput(activity: Activity, view: View?) {
        // With no view and no focus there is no window token, so nothing is hidden.
        val token = (view ?: activity.currentFocus)?.windowToken ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }
}
