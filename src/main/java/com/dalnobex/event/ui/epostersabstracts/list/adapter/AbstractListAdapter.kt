/*
 * Binds abstract records into RecyclerView rows and narrows them by a title keyword. Each row
 * shows the title, the description and a thumbnail loaded by Glide from abstractBaseUrl joined to
 * the item's thumbnail path. When a filter is set, keyword matches in the title are highlighted in
 * the primary color. filter rebuilds items from backupList, both held by the base adapter, and
 * redraws the whole list. A row click goes from the view holder, through an optional section
 * listener that maps positions, to onViewClick here, and then to the outer click listener together
 * with the item at that position.
 */
package com.dalnobex.event.ui.epostersabstracts.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.derma032019.R.id.item_view
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.IRealmSectionPosition
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstract
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class AbstractListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRealmRecyclerViewAdapter<RMAbstract, RecyclerView.ViewHolder>(context),
    OnViewClickListener {
    private val onRecyclerViewClickListener: OnRecyclerViewClickListener?
    var abstractBaseUrl: String = ""

    init {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener
    }

    /**
     * Passes this adapter as the click listener and hands on the base adapter's sectionListener,
     * so row clicks come back to onViewClick.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            parent.inflate(R.layout.abstracts_item_view), getMPrimaryColor(),
            this, sectionListener
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only MyViewHolder.
        val holder = viewHolder as MyViewHolder
        val item = getItem(position)
        val title = item.title
        // filter holds the lowercased, trimmed keyword set by filter(); when it is non-empty,
        // getSpanText colors the matches in the title with the primary color.
        if (filter.isNullOrEmpty()) {
            holder.textName.text = title
        } else {
            val termSpanned = TextColorUtil.getInstance().getSpanText(title, filter, getMPrimaryColor())
            holder.textName.setText(termSpanned, TextView.BufferType.SPANNABLE)
        }
        holder.textDescription.text = item.description
        // Plain string concatenation, so a base "/files/" and a thumbnail "a.png" give
        // "/files/a.png".
        val fullPath = abstractBaseUrl + item.thumbnail
        Log.d("PartnersListAdapter","onBindViewHolder: $fullPath")
        holder.onBindThumbnail(context, fullPath)
    }

    /**
     * The position comes from the holder and is already mapped through the section listener when
     * one exists; it is used as it is to read the item.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Matching is a case-insensitive substring test on the title only, using the English locale.
     * For example, " Skin " becomes "skin" and keeps a title "Skin Care", but not an item whose
     * description alone mentions skin. An empty or blank keyword restores every item from
     * backupList.
     */
    fun filter(keyword: String) {
        val refinedKeyword = keyword.lowercase(Locale.ENGLISH).trim()
        filter = refinedKeyword
        items.clear()
        if (refinedKeyword.isEmpty()) {
            items.addAll(backupList)
        } else {
            backupList.forEach { full ->
                if (full.title.lowercase(Locale.ENGLISH).contains(refinedKeyword)) {
                    items.add(full)
                }
            }
        }
        // The whole list is redrawn because any subset of items may have changed.
        notifyDataSetChanged()
    }

    /**
     * Inflates without attaching to the parent, since RecyclerView attaches rows itself.
     */
    fun ViewGroup.inflate(layoutRes: Int): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, false)
    }

    class MyViewHolder(
        view: View,
        primaryColor: Int,
        onViewClickListener: OnViewClickListener?,
        sectionListener: IRealmSectionPosition?
    ) : RecyclerView.ViewHolder(view) {
        lateinit var textName: TextView
        lateinit var textDescription: TextView
        lateinit var imgArrow: ImageView
        private lateinit var imgSponsor: ImageView
        private val onViewClickListener: OnViewClickListener?
        val primaryColor: Int
        private val sectionListener: IRealmSectionPosition?

        init {
            textName = view.findViewById<AppCompatTextView>(R.id.text_name)
            textDescription = view.findViewById<AppCompatTextView>(R.id.text_description)
            imgArrow = view.findViewById<AppCompatImageView>(R.id.img_arrow)
            imgSponsor = view.findViewById<CircleImageView>(R.id.img_sponsor)
            this.primaryColor = primaryColor
            this.onViewClickListener = onViewClickListener
            this.sectionListener = sectionListener

            // Only the item_view child takes clicks, not the whole row view.
            view.findViewById<View>(item_view).setOnClickListener { v: View -> onItemClick(v) }
            // The arrow is tinted once per holder, because the primary color is fixed at
            // construction and does not vary per item.
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        /**
         * Ignores clicks while the holder has no adapter position. With a section listener, the
         * position is first converted to a sectioned one; if that mapping fails, a toast is shown
         * through the context cast to BaseActivity and nothing is dispatched. Without a listener,
         * the raw position is forwarded.
         */
        fun onItemClick(v: View) {
            var position = absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            if (sectionListener != null) {
                position = sectionListener.getSectionedPosition(position)

                if (position == RecyclerView.NO_POSITION) {
                    (v.context as BaseActivity).showToastMessage(
                        v.context
                            .getString(R.string.failed_to_find_position)
                    )
                    return
                }

                onViewClickListener?.onViewClick(itemView as ViewGroup, v, position)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, v, position)
            }
        }

        /**
         * Loads the image as a bitmap that is scaled with centerInside to fit within 400 by 400
         * pixels, keeping its aspect ratio, and shows the sponsor placeholder while loading.
         */
        fun onBindThumbnail(context: Context, imageUrl: String?) {
            context.apply {
                Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(
                        RequestOptions()
                            .override(400)
                            .centerInside()
                            .placeholder(R.drawable.sponsor_place_holder)
                    )
                    .into(imgSponsor)
            }
        }
    }
}
