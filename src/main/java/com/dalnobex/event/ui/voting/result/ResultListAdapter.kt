/*
 * Lists each voting option in a row with its name, its share as a whole percentage and a progress
 * bar filled to that share. Rows are taken by position from the Realm-backed base adapter; the
 * primary colour is handed to each holder when it is created and applied to its bar on every bind.
 */
package com.dalnobex.event.ui.voting.result

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingOption
import java.util.Locale
import kotlin.math.roundToInt

/** The options of a question with the share of answers each got (totalPercentage). */
class ResultListAdapter(context: Context, recyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRealmRecyclerViewAdapter<RMVotingOption, ResultListAdapter.ResultVH>(context, recyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultVH =
        ResultVH(inflater.inflate(R.layout.result_item_view, parent, false), mPrimaryColor)

    override fun onBindViewHolder(viewHolder: ResultVH, position: Int) {
        viewHolder.onBindView(getItem(position), position)
    }

    class ResultVH(view: View, private val primaryColor: Int) : BaseRealmRecyclerViewHolder<RMVotingOption>(view, null) {
        private val textOption = view.findViewById<TextView>(R.id.text_option)
        private val textPercentage = view.findViewById<TextView>(R.id.text_percentage)
        private val progressResult = view.findViewById<ProgressBar>(R.id.progress_result)

        override fun onBindView(item: RMVotingOption, position: Int) {
            textOption.text = item.name
            // %.0f prints no decimals, rounding half up, and %% is a literal percent sign;
            // Locale.US keeps Western digits, so 66.666 shows as 67%.
            textPercentage.text = String.format(Locale.US, "%.0f%%", item.totalPercentage)
            // The bar takes whole numbers, so the share is rounded the same way, e.g. 66.5 fills
            // 67.
            progressResult.progress = item.totalPercentage.roundToInt()
            progressResult.progressTintList = ColorStateList.valueOf(primaryColor)
        }
    }
}
