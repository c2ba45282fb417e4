/*
 * Binds the booth-status dialog layout. The constructor finds the switch, the link-type radio
 * group with its two buttons, and the link field. inflate builds the view unattached, adds it only
 * on request, and passes it to bind.
 */
package com.dalnobex.event.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewbinding.ViewBinding
import com.dalnobex.event.R
import com.google.android.material.switchmaterial.SwitchMaterial

/** View binding of layout update_status_alert_dialog, as the view-binding generator writes it. */
class UpdateStatusAlertDialogBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * These lookups run when the binding is constructed. A missing id gives null into a non-null
     * property and throws there.
     */
    val editZoomLink: EditText = rootView.findViewById(R.id.edit_zoom_link)
    val meetingLinkType: RadioGroup = rootView.findViewById(R.id.meeting_link_type)
    val radioDefault: RadioButton = rootView.findViewById(R.id.radio_default)
    val radioZoom: RadioButton = rootView.findViewById(R.id.radio_zoom)
    val updateStatusSwitch: SwitchMaterial = rootView.findViewById(R.id.update_status_switch)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): UpdateStatusAlertDialogBinding {
            // The parent is used only for layout params, because attach is false.
            val root = inflater.inflate(R.layout.update_status_alert_dialog, parent, false)
            // With no parent the add is skipped, whatever attachToParent says.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = UpdateStatusAlertDialogBinding(rootView as LinearLayout)
    }
}
