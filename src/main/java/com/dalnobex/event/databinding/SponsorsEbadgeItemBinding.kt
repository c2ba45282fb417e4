/*
 * Binds one sponsor item: a FrameLayout root holding a single image. inflate makes the view
 * unattached, attaches it only on request, and then binds it.
 */
package com.dalnobex.event.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import com.dalnobex.event.R

/** View binding of layout sponsors_ebadge_item, as the view-binding generator writes it. */
class SponsorsEbadgeItemBinding private constructor(private val rootView: FrameLayout, val imgSponsor: AppCompatImageView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SponsorsEbadgeItemBinding {
            // Inflating against the parent gives it that parent's layout params without attaching
            // it yet.
            val root = inflater.inflate(R.layout.sponsors_ebadge_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = SponsorsEbadgeItemBinding(rootView as FrameLayout, rootView.findViewById(R.id.img_sponsor))
    }
}
