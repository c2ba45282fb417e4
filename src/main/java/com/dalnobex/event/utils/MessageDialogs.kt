package com.dalnobex.event.utils

import android.app.Activity
import android.text.SpannableString
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dalnobex.event.R
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity

/** Shows a [GeneralMessageDialog] that OK closes. */
fun loadGeneralMessageDialog(activity: AppCompatActivity, type: MessageType, title: String?, message: String) {
    GeneralMessageDialog.newInstance(type, title, message).apply {
        iDialogClickCallBack = object : GeneralMessageDialog.IDialogClickCallBack {
            override fun onDialogButtonClicked(dialog: DialogFragment) = dialog.dismiss()
        }
    }.show(activity.supportFragmentManager, GeneralMessageDialog::class.java.simpleName)
}

/** Tells that a meeting was booked; OK reloads the meeting list. */
fun Activity.loadMeetingSuccess(message: SpannableString, reload: PeopleDetailActivity.ReloadMeetingListingApi) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            reload.reloadApi()
        }
        .show()
}
