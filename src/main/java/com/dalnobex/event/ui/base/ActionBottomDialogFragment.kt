/*
 * A bottom sheet that shows the user's name and a scan-badge action tinted with the given colour.
 * newInstance packs the name and colour into the arguments and onViewCreated reads them back. A
 * tap reports SCAN_BADGE to the listener set with setOnItemCLickListener and closes the sheet.
 */
package com.dalnobex.event.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.dalnobex.event.R
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Session actions sheet: shows the user and offers to scan a badge for the session. */
class ActionBottomDialogFragment : BottomSheetDialogFragment() {
    /**
     * Optional: with no listener set, a tap only closes the sheet.
     */
    private var itemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(item: String)
    }

    fun setOnItemCLickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.action_bottom_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<AppCompatTextView>(R.id.text_name).text = args.getString(USER_NAME)
        view.findViewById<AppCompatTextView>(R.id.text_scan_badge).apply {
            // A missing colour reads as 0.
            setTextColor(args.getInt(PRIMARY_COLOR))
            setOnClickListener {
                // The listener is told before dismiss, while the sheet is still attached.
                itemClickListener?.onItemClick(SCAN_BADGE)
                dismiss()
            }
        }
    }

    companion object {
        const val SCAN_BADGE = "scan_badge"
        private const val USER_NAME = "user_name"
        private const val PRIMARY_COLOR = "primary_color"

        fun newInstance(loginDetail: RMRegistration?, primaryColor: Int, sessionId: Int, editionId: Int) =
            ActionBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    // Null parts are skipped: a first name alone gives just that name, and a null
                    // registration gives an empty name.
                    putString(USER_NAME, listOfNotNull(loginDetail?.firstName, loginDetail?.lastName).joinToString(" "))
                    putInt(PRIMARY_COLOR, primaryColor)
                    putInt("session_id", sessionId)
                    putInt("edition_id", editionId)
                }
            }
    }
}
