/*
 * Shows voting options as tinted checkboxes in a RecyclerView list backed by the base Realm
 * adapter. When the user presses a checkbox, its view holder reports the press to the adapter's
 * onViewClick. The adapter then looks up the option at that position and hands it to the outer
 * click listener. Binding only copies the label and checked state from each option, and this class
 * never writes item.checked back.
 */
package com.dalnobex.event.ui.voting.quiz

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingOption

/**
 * **Multi Voting List Adapter**
 * This class should be used with the **[BaseRealmRecyclerViewAdapter]** for the list of items using **[RecyclerView]**
 *
 */
class MultiOptionListAdapter(
    context: Context,
    recyclerViewClickListener: OnRecyclerViewClickListener?
) :
    BaseRealmRecyclerViewAdapter<RMVotingOption, MultiOptionListAdapter.OptionVH>(
        context,
        recyclerViewClickListener
    ), OnViewClickListener {

    /**
     * Passes the option at the pressed position to the outer listener and does nothing when no
     * listener was given.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionVH {
        val view = inflater.inflate(R.layout.option_item_view, parent, false)
        // The adapter passes itself as each holder's click listener, so checkbox presses come back
        // to onViewClick.
        return OptionVH(view, mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: OptionVH, position: Int) {
        viewHolder.onBindView(item = getItem(position), position = position)
    }

    class OptionVH(
        view: View,
        private val primaryColor: Int,
        onViewClickListener: OnViewClickListener
    ) : BaseRealmRecyclerViewHolder<RMVotingOption>(view, onViewClickListener) {

        /**
         * The listener is set once when the holder is created, and it also fires when onBindView
         * sets isChecked, so onCheckedChange must tell user presses apart from rebinding.
         */
        private val checkOption = view.findViewById<AppCompatCheckBox>(R.id.check_option).apply {
            setOnCheckedChangeListener { buttonView, isChecked ->
                onCheckedChange(
                    buttonView,
                    isChecked
                )
            }
            CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(primaryColor))
        }

        private fun onCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
            // Changes made by binding or by the revert below happen while the button is not
            // pressed, so only touches are reported.
            if (buttonView.isPressed.not()) return

            val absoluteAdapterPosition = absoluteAdapterPosition

            if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                onViewClickListener?.onViewClick(
                    itemView as ViewGroup,
                    buttonView,
                    absoluteAdapterPosition
                )
            } else {
                // With no valid position the toggle is undone; that change is not pressed, so it
                // is not reported again.
                buttonView.isChecked = isChecked.not()
            }
        }

        override fun onBindView(item: RMVotingOption, position: Int) {
            checkOption.text = item.name
            checkOption.isChecked = item.checked
        }
    }
}
