/*
 * A Realm-backed speaker adapter that keeps the full set in backupList and the shown subset in
 * items. filter rebuilds items from backupList with a case-insensitive name match, and removeAll
 * empties both lists. sortBy decides whether the country line is bound. When a
 * SpeakerSectionAdapter wraps this adapter and sets sectionListener, a click's row is converted to
 * this adapter's position before the speaker is looked up.
 */
package com.dalnobex.event.ui.speaker.list.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.utils.loadWithPlaceHolder
import java.util.Locale

/** Speakers with photo, name, title and country; the country is left out under country headers. */
class SpeakerListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRealmRecyclerViewAdapter<RMSpeaker, SpeakerListAdapter.SpeakerVH>(context, onRecyclerViewClickListener) {

    /**
     * Holds a sort menu id. Only sort_by_country changes binding, by leaving the country line
     * empty.
     */
    var sortBy = R.id.sort_by_alphabet

    /**
     * The backup is cleared too, so filter finds nothing to show until new results are added.
     */
    fun removeAll() {
        backupList.clear()
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Both sides are lowercased with Locale.ENGLISH so matching does not vary with the device
     * locale; only the keyword is trimmed. Example: " ann " becomes "ann", which is found in
     * "joanna smith", so Joanna Smith matches.
     */
    fun matches(speaker: RMSpeaker, keyword: String) =
        speaker.fullName.lowercase(Locale.ENGLISH).contains(keyword.trim().lowercase(Locale.ENGLISH))

    fun filter(keyword: String) {
        filter = keyword
        items.clear()
        // Filters from backupList, not from the current items, so widening the keyword again
        // brings back rows that an earlier, narrower keyword hid.
        items.addAll(backupList.filter { matches(it, keyword) })
        notifyDataSetChanged()
    }

    /**
     * Stable ids come from the speaker id; the section adapter reuses this for its item rows.
     */
    override fun getItemId(position: Int) = getItem(position).id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerVH {
        val holder = SpeakerVH(inflater.inflate(R.layout.speaker_item_view, parent, false))
        holder.itemView.setOnClickListener { v ->
            val row = holder.absoluteAdapterPosition
            // Inside the section adapter, the holder's position counts header rows.
            // getSectionedPosition subtracts the headers above it: with headers at 0 and 3, row 5
            // becomes 3. A header row or NO_POSITION comes back as NO_POSITION and is ignored.
            // Without a listener, the row is used as is.
            val position = sectionListener?.getSectionedPosition(row) ?: row
            if (position != RecyclerView.NO_POSITION)
                recyclerViewClickListener?.onItemViewClick(getItem(position), parent, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SpeakerVH, position: Int) {
        val speaker = getItem(position)
        holder.textName.text = speaker.fullName
        holder.textName.setTextColor(mPrimaryColor)
        holder.textTitle.text = speaker.speakerTitle
        // A null or empty title hides the line, so it takes no space.
        holder.textTitle.visibility = if (speaker.speakerTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null country here takes the same path as a speaker with no country: the line is
        // hidden.
        val country = if (sortBy == R.id.sort_by_country) null else speaker.spCountry?.countryName
        holder.textCountry.text = country
        holder.textCountry.visibility = if (country.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null image path appends nothing, so only the storage URL is passed to the loader, with
        // the placeholder drawable.
        context.loadWithPlaceHolder(baseStorageURL + speaker.speakerImage.orEmpty(), holder.imgSpeaker, R.drawable.speakers_place_holder)
    }

    class SpeakerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSpeaker: ImageView = itemView.findViewById(R.id.img_speaker)
        val textName: TextView = itemView.findViewById(R.id.text_name)
        val textTitle: TextView = itemView.findViewById(R.id.text_designation)
        val textCountry: TextView = itemView.findViewById(R.id.text_category)
    }
}
