/*
 * Builds a GeneralMessageDialog of the given type and shows it through the activity's fragment
 * manager, tagged with the dialog class's simple name.
 */
package com.dalnobex.event.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

/** Shows a [GeneralMessageDialog] that OK closes. */
fun loadGeneralMessageDialog(activity: AppCompatActivity, type: MessageType, title: String?, message: String) {
    GeneralMessageDialog.newInstance(type, title, message).apply {
        // The callback only dismisses; no other action follows the click.
        iDialogClickCallBack = object : GeneralMessageDialog.IDialogClickCallBack {
            override fun onDialogButtonClicked(dialog: DialogFragment) = dialog.dismiss()
        }
    }.show(activity.supportFragmentManager, GeneralMessageDialog::class.java.simpleName)
}
