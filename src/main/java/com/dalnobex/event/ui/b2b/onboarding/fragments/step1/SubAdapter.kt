/*
 * Shows one MatchMaking parent's selected options as outlined chips, taken from checkedOptions or
 * from profileCheckedOptions when forProfile is set. The item count, the chip label and the option
 * passed on a click all read from that same list, so positions stay consistent. Clicks go to the
 * optional listener together with parentPosition, so the caller knows which parent row the chip
 * belongs to.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.dalnobex.event.R
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.utils.DrawableUtil

class SubAdapter(
    val parentData: MatchMaking,
    val forProfile: Boolean = false,
    val primaryColor: Int,
    val parentPosition: Int,
    private val childClickListener: OnChildItemClickListener?
) :
    RecyclerView.Adapter<ViewHolder>() {


    private val TAG = "ChildAdapter"

    override fun getItemCount(): Int {
        // The list chosen here must match the one used in onBindViewHolder, or positions could run
        // past the end.
        return if (!forProfile) parentData.checkedOptions.size else parentData.profileCheckedOptions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Stores the adapter position on the item view as its tag.
        holder.itemView.tag = position
        holder.txtTitle?.text = if (!forProfile) parentData.checkedOptions[position].label else parentData.profileCheckedOptions[position].label

        // With no listener, no click handler is attached and chips are display-only.
        if (childClickListener != null) {
            holder.itemView.setOnClickListener {
                // Report the option shown at this position, not the one at the same index in the full list
                childClickListener.onChildItemClick(it, parentPosition, position, if (!forProfile) parentData.checkedOptions[position] else parentData.profileCheckedOptions[position])
            }
        }

        // The stroke background and the text colour are both rebuilt from primaryColor on every
        // bind.
        holder.txtTitle.background = DrawableUtil.setButtonStrokeDrawable(holder.txtTitle, primaryColor)
        holder.txtTitle.setTextColor(primaryColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_chips_outline, parent, false)
        )
    }
}
