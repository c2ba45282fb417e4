/*
 * Handles the result of the CME code dialog for the session detail screen: it shows a saved or
 * updated message depending on isCreated, shows the returned code as the subtitle of the
 * activity's CME row, then dismisses the dialog.
 */
package com.dalnobex.event.ui.session.detail

import androidx.fragment.app.DialogFragment

import com.dalnobex.event.R
import com.dalnobex.event.ui.cpd.list.CMECodeDialogFragment

class CmeAuthResultListener(private val fragment: CMECodeDialogFragment, private val activity: SessionDetailActivity) : CMECodeDialogFragment.IAuthResult {

    override fun onAuthResponse(position: Int, dialog: DialogFragment, subjectId: Int, isCreated: Boolean, authCode: String) {

        if (isCreated) fragment.showCustomMessage(fragment.getString(R.string.cme_saved), true)
        else fragment.showCustomMessage(fragment.getString(R.string.cme_updated), true)

        activity.layoutCme.setSubTitle(authCode)
        dialog.dismiss()
    }
}
