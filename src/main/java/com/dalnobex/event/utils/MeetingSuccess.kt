/*
 * Shows a confirmation dialog after a meeting is booked, and asks the given callback to reload the
 * meeting list once the user closes it.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.text.SpannableString
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity

/** Tells that a meeting was booked; OK reloads the meeting list. */
fun Activity.loadMeetingSuccess(message: SpannableString, reload: PeopleDetailActivity.ReloadMeetingListingApi) {
    // Not cancelable, so the back key and outside taps can't close it and skip the reload.
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            reload.reloadApi()
        }
        .show()
}
