/*
 * Exposes each view of the badge screen as a property found by id. inflate builds the layout
 * unattached, adds it to the parent only when asked, and then hands it to bind. bind casts the
 * root to ConstraintLayout and constructs the binding. The two overlay includes get bindings of
 * their own, built from each include's root view.
 */
package com.dalnobex.event.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dalnobex.event.R
import com.dalnobex.event.utils.squareprogressbar.SquareProgressView

/** View binding of layout activity_ebadge, as the view-binding generator writes it. */
class ActivityEbadgeBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    /**
     * Every lookup runs in the constructor. findViewById gives null for an id the layout lacks,
     * and assigning that null to a non-null Kotlin property throws at once instead of at first
     * use.
     */
    val barcode: AppCompatImageView = rootView.findViewById(R.id.barcode)
    val barcodeNew: AppCompatImageView = rootView.findViewById(R.id.barcode_new)
    val btnIvClose: AppCompatImageView = rootView.findViewById(R.id.btn_iv_close)
    val btnLeft: AppCompatImageView = rootView.findViewById(R.id.btn_left)
    val btnRight: AppCompatImageView = rootView.findViewById(R.id.btn_right)
    val btnViewDtcmCode: AppCompatButton = rootView.findViewById(R.id.btn_view_dtcm_code)
    val cardQrcode: CardView = rootView.findViewById(R.id.card_qrcode)
    val cardbackground: CardView = rootView.findViewById(R.id.cardbackground)
    val horizontalScrollView: HorizontalScrollView = rootView.findViewById(R.id.horizontal_scroll_view)
    val imagesLayout: LinearLayout = rootView.findViewById(R.id.images_layout)
    val imgEventLogo: ImageView = rootView.findViewById(R.id.img_event_logo)
    /**
     * findViewById here returns the included layout's root, which the nested bind casts to
     * ConstraintLayout. Views inside the overlay are then reached through overlayInclude.
     */
    val overlayInclude: QrcodeOverlayLayoutBinding = QrcodeOverlayLayoutBinding.bind(rootView.findViewById(R.id.overlay_include))
    val overlayIncludeBarCode: BarcodeOverlayLayoutBinding = BarcodeOverlayLayoutBinding.bind(rootView.findViewById(R.id.overlay_include_bar_code))
    val qrcode: AppCompatImageView = rootView.findViewById(R.id.qrcode)
    val squareProgressBar: SquareProgressView = rootView.findViewById(R.id.square_progress_bar)
    val squareProgressBarCode: SquareProgressView = rootView.findViewById(R.id.square_progress_bar_code)
    val titleGroup: LinearLayout = rootView.findViewById(R.id.title_group)
    val txtCompanyName: TextView = rootView.findViewById(R.id.txt_company_name)
    val txtFullName: TextView = rootView.findViewById(R.id.txt_full_name)
    val txtPersonaType: TextView = rootView.findViewById(R.id.txt_persona_type)
    val txtViewCountry: TextView = rootView.findViewById(R.id.txt_view_country)
    val txtViewSeparator: TextView = rootView.findViewById(R.id.txt_view_separator)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityEbadgeBinding {
            // Passing the parent with attach false lets the inflater build layout params from it
            // without adding the view.
            val root = inflater.inflate(R.layout.activity_ebadge, parent, false)
            // When attachToParent is true but the parent is null, the safe call skips the add and
            // the view comes back detached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = ActivityEbadgeBinding(rootView as ConstraintLayout)
    }
}
