/*
 * Wraps a SpeakerListAdapter and slots header rows in between its rows. headers maps each header's
 * row in this adapter to its SpeakerSection. Any other row maps back to a base position by
 * subtracting the headers above it. Item holders are created and bound by the base adapter;
 * headers use speaker_section_item. addItems must run before filter, because filter walks the
 * sections it stores. enableSectionListener(true) makes the base adapter's clicks convert
 * positions through getSectionedPosition.
 */
package com.dalnobex.event.ui.speaker.list.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.section.IRealmSectionPosition
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.utils.loadImage
import io.realm.RealmResults

/** Shows the rows of a SpeakerListAdapter under letter or country headers (with the country's flag). */
class SpeakerSectionAdapter(private val context: Context, private val baseAdapter: SpeakerListAdapter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), IRealmSectionPosition {

    /**
     * Set by the caller; here it only decides whether header flags are shown.
     */
    var sortBy = R.id.sort_by_alphabet
    private var baseStorageURL = ""
    private var sections: List<SpeakerSection> = emptyList()
    private val headers = SparseArray<SpeakerSection>() // keyed by row in this adapter

    init {
        // Only onChanged is overridden, so the base adapter's notifyDataSetChanged calls (made by
        // its filter and removeAll) are forwarded here. Finer-grained base notifications are not
        // forwarded.
        baseAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // An empty backup means the base has been emptied, so the headers are dropped
                // rather than left drawing over no rows.
                if (baseAdapter.backupList.isEmpty()) headers.clear()
                notifyDataSetChanged()
            }
        })
    }

    fun setBaseStorageURL(url: String?) {
        // A null URL becomes empty, so flag URLs are then the stored path alone.
        baseStorageURL = url ?: ""
    }

    fun enableSectionListener(enable: Boolean) {
        baseAdapter.sectionListener = if (enable) this else null
    }

    fun addItems(mSections: SparseArray<SpeakerSection>, speakers: RealmResults<RMSpeaker>) {
        // Copies the sections in the SparseArray's key order. Each section's sectionedPosition is
        // taken as its header row as given.
        sections = List(mSections.size()) { mSections.valueAt(it) }
        headers.clear()
        sections.forEach { headers.put(it.sectionedPosition, it) }
        baseAdapter.addRealmResultItems(speakers)
    }

    /** Narrows the rows by name and keeps the headers of the sections that still have rows. */
    fun filter(keyword: String) {
        headers.clear()
        var rows = 0
        for (section in sections) {
            val end = minOf(section.firstPosition + section.count, baseAdapter.backupList.size)
            // Counts matching speakers in the section's slice of backupList, capped at the list's
            // end. A section starting at 8 with count 5, on a list of 10, checks only 8 and 9.
            val matching = (section.firstPosition until end).count { baseAdapter.matches(baseAdapter.backupList[it], keyword) }
            if (matching > 0) {
                // A header's row is the matching rows so far plus the headers already placed. If
                // the first section matches 2, its header is row 0 with rows 1 and 2; a second
                // section matching 3 gets its header at 3 and rows 4 to 6.
                headers.put(rows + headers.size(), section)
                rows += matching
            }
        }
        // The base filter runs last. Its notifyDataSetChanged reaches onChanged, which redraws
        // with the headers just built, since the backup is not empty.
        baseAdapter.filter(keyword)
    }

    override fun getSectionedPosition(position: Int): Int {
        // Header rows and NO_POSITION have no base position, so both return NO_POSITION.
        if (position == RecyclerView.NO_POSITION || headers.get(position) != null) return RecyclerView.NO_POSITION
        var before = 0
        // Counts the headers above the row, for example headers at 0 and 3 and row 5 give 5 - 2 =
        // 3.
        for (i in 0 until headers.size()) if (headers.keyAt(i) < position) before++
        return position - before
    }

    override fun getItemCount() = baseAdapter.itemCount + headers.size()

    override fun getItemViewType(position: Int) = if (headers.get(position) != null) HEADER else ITEM

    override fun getItemId(position: Int): Long =
        if (headers.get(position) != null) -1L - position else baseAdapter.getItemId(getSectionedPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == HEADER) object : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.speaker_section_item, parent, false)) {}
        else baseAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val header = headers.get(position)
        if (header == null) {
            // The cast holds because item holders come from the base adapter's onCreateViewHolder,
            // which always builds a SpeakerVH.
            baseAdapter.onBindViewHolder(holder as SpeakerListAdapter.SpeakerVH, getSectionedPosition(position))
            return
        }
        holder.itemView.findViewById<TextView>(R.id.text_section_title).text = header.title
        val flag = holder.itemView.findViewById<ImageView>(R.id.img_flag)
        // Visibility is set on every bind because header holders are recycled. The flag shows only
        // under country sorting and only when the section has a flag URL.
        flag.visibility = if (sortBy == R.id.sort_by_country && header.flagUrl != null) View.VISIBLE else View.GONE
        if (flag.visibility == View.VISIBLE) context.loadImage(baseStorageURL + header.flagUrl, flag)
    }

    private companion object {
        const val HEADER = 0
        const val ITEM = 1
    }
}
