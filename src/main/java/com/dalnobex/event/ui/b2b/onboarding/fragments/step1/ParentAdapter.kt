/*
 * Shows matchmaking questions, each row holding a nested list of that question's chosen options,
 * drawn by a new SubAdapter on every bind. The adapter keeps its own list of questions, but the
 * MatchMaking objects are shared with the caller. Edits to their chosen options made elsewhere
 * therefore show after notifyItemChanged. addItems appends, reAddItems replaces, and
 * updateChildItemsForProfile rewrites one question's profile answers in place. Row taps go to the
 * parent listener with the row's current position.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.show

/**
 * The matchmaking questions, each with its chosen options as chips ([SubAdapter]): the interests
 * (checkedOptions) when [interests], else the profile answers (profileCheckedOptions).
 * [readOnly] hides the "tap to choose" hint, [clickable] lets a row open its options and
 * [profileTitles] shows userProfileTitle instead of title.
 */
class ParentAdapter(
    private val interests: Boolean,
    private val readOnly: Boolean,
    data: List<MatchMaking>,
    private val clickable: Boolean,
    private val profileTitles: Boolean,
    private val primaryColor: Int,
    private val parentClickListener: OnParentItemClickListener?,
    private val childClickListener: OnChildItemClickListener?
) : RecyclerView.Adapter<ParentAdapter.ParentViewHolder>() {

    /**
     * A new list, so later changes to the caller's list don't change the rows; the questions in it
     * are the same objects.
     */
    private val items = ArrayList(data)

    interface OnParentItemClickListener {
        fun onParentItemClick(view: View, parentPosition: Int, data: MatchMaking)
    }

    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtQuestion: TextView = itemView.findViewById(R.id.txtQuestion)
        val txtChoose: TextView = itemView.findViewById(R.id.txtChoose)
        val rvOptions: RecyclerView = itemView.findViewById(R.id.rvOptions)
    }

    fun addItems(list: List<MatchMaking>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun reAddItems(list: List<MatchMaking>) {
        // Copied before clearing, so that clearing the rows cannot also empty the incoming rows if
        // list shares them.
        val copy = ArrayList(list)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    /** The profile answers of one question become [list] (none when null). */
    fun updateChildItemsForProfile(parentPosition: Int, list: List<MatchMakingOptions>?) {
        // Edits the question's own list, so anyone holding the same MatchMaking sees the change;
        // list is copied first for the same reason as in reAddItems.
        val answers = items[parentPosition].profileCheckedOptions
        val copy = ArrayList(list.orEmpty())
        answers.clear()
        answers.addAll(copy)
        notifyItemChanged(parentPosition)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ParentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_matchmaking_parent, parent, false))

    override fun onBindViewHolder(holder: ParentViewHolder, position: Int) {
        val data = items[position]
        // With profileTitles, a null userProfileTitle falls back to title.
        holder.txtQuestion.text = if (profileTitles) data.userProfileTitle ?: data.title else data.title
        if (readOnly) holder.txtChoose.gone() else holder.txtChoose.show()
        holder.txtChoose.setTextColor(primaryColor)
        // !interests makes the SubAdapter show profile answers instead of interests; a new
        // SubAdapter on each bind picks up changed options.
        holder.rvOptions.adapter = SubAdapter(data, !interests, primaryColor, position, childClickListener)
        // Otherwise the listener is cleared, since a recycled row could keep the listener from an
        // earlier bind.
        if (clickable && parentClickListener != null) {
            // adapterPosition is read at tap time, so it stays right if rows move; data is the
            // question bound here.
            holder.itemView.setOnClickListener { parentClickListener.onParentItemClick(it, holder.adapterPosition, data) }
        } else holder.itemView.setOnClickListener(null)
    }
}
