/*
 * Holds one option chip's title view, looked up once when the holder is made.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R

/** One option chip (layout_chips_outline). */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
}
