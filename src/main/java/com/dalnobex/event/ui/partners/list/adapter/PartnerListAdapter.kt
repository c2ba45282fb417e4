/*
 * Shows partners from a Realm-backed base adapter as rows with a name, a description and a
 * thumbnail, and lets the list be narrowed by a keyword. filter rebuilds items from backupList and
 * stores the normalised keyword. onBindViewHolder then passes that keyword to TextColorUtil with
 * the primary color to style the name. A click travels from MyViewHolder to the adapter's
 * onViewClick, which forwards the partner at that position to the external
 * OnRecyclerViewClickListener. When a section listener is set, the position is first translated
 * into a sectioned one.
 */
package com.dalnobex.event.ui.partners.list.adapter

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
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.IRealmSectionPosition
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class PartnerListAdapter(
    context: Context,
    private val onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRealmRecyclerViewAdapter<RMPartner, RecyclerView.ViewHolder>(context), OnViewClickListener {

    //inflate a layout into this group without attaching it
    fun ViewGroup.inflate(layoutRes: Int): View {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still used to resolve layout params.
        return LayoutInflater.from(context).inflate(layoutRes, this, false)
    }

    /**
     * Every row uses the same layout whatever viewType is, and the adapter itself is given to the
     * holder as its click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            parent.inflate(R.layout.abstracts_item_view),
            mPrimaryColor,
            this,
            sectionListener
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        //cast viewHolder
        val holder = viewHolder as MyViewHolder

        //get partner
        val item = getItem(position)

        //name
        val name = item.name
        // filter holds the trimmed, lower-cased keyword from filter(); when it is non-empty the
        // name is set as a spannable built from it.
        if (!filter.isNullOrEmpty()) {
            val spannableText = TextColorUtil.getInstance()
                .getSpanText(
                    name,
                    filter,
                    mPrimaryColor
                )
            //set text
            holder.textName.setText(spannableText, TextView.BufferType.SPANNABLE)
        } else {
            //set text
            holder.textName.text = name
        }

        //description
        holder.textDescription.text = item.description

        //thumbnail
        val serverURL = baseStorageURL + item.logoThumbnail
        Log.d("PartnersListAdapter", "onBindViewHolder: $serverURL")
        // The address is plain string concatenation, so any slash between the base and
        // logoThumbnail must already be in one of them.
        holder.onBindThumbnail(context, serverURL)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // position may be the sectioned position produced by MyViewHolder, and getItem is called
        // with it as given.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    fun filter(keyword: String) {
        // Lower-cased with the English locale and stripped of leading and trailing characters at
        // or below a space, so "  Acme " becomes "acme".
        val keywordFilter = keyword.toLowerCase(Locale.ENGLISH).trim { it <= ' ' }
        filter = keywordFilter
        items.clear()
        // An empty keyword restores all of backupList; otherwise a name is kept when its
        // lower-cased form contains the keyword, so "cm" keeps "Acme". backupList itself is not
        // modified here.
        if (keywordFilter.isEmpty()) {
            items.addAll(backupList)
        } else {
            for (item in backupList) {
                val filterData = item.name.toLowerCase(Locale.ENGLISH)
                if (filterData.contains(keywordFilter)) {
                    items.add(item)
                }
            }
        }
        // A full refresh is used because filtering can add or remove any number of rows.
        notifyDataSetChanged()
    }

    class MyViewHolder(
        view: View, val primaryColor: Int,
        private val onViewClickListener: OnViewClickListener?,
        private val sectionListener: IRealmSectionPosition?
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        lateinit var textDescription: TextView
        lateinit var textName: TextView
        lateinit var imgArrow: ImageView
        /**
         * Assigned in init, so it needs no lateinit.
         */
        private var imgSponsor: ImageView

        /**
         * Views are looked up once per holder. The arrow is tinted here rather than on bind
         * because primaryColor stays the same for the holder's lifetime.
         */
        init {
            //find view
            textName = view.findViewById<AppCompatTextView>(R.id.text_name)
            textDescription = view.findViewById<AppCompatTextView>(R.id.text_description)
            imgArrow = view.findViewById<AppCompatImageView>(R.id.img_arrow)
            imgSponsor = view.findViewById<CircleImageView>(R.id.img_sponsor)

            //set click
            view.findViewById<View>(com.dalnobex.derma032019.R.id.item_view).setOnClickListener { onItemClick(it) }

            //modify view
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        fun onItemClick(view: View) {
            // Ignores clicks when the holder is no longer bound to an adapter position.
            val adapterPosition = absoluteAdapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION)
                return

            //check listener
            sectionListener?.run {
                // With a section listener, the absolute position is mapped to a sectioned one. If
                // no sectioned position is found, a toast is shown, which assumes the context is a
                // BaseActivity, and the click is dropped.
                val sectionAdapterPosition = getSectionedPosition(adapterPosition)
                if (sectionAdapterPosition == RecyclerView.NO_POSITION) {
                    (view.context as BaseActivity).showToastMessage(view.context.getString(R.string.failed_to_find_position))
                    return
                }
                onViewClickListener?.onViewClick(
                    itemView as ViewGroup,
                    view,
                    sectionAdapterPosition
                )
                // Returning here stops the unsectioned notification below from also firing.
                return
            }

            /*inform listener*/
            onViewClickListener?.onViewClick(
                itemView as ViewGroup,
                view,
                adapterPosition
            )
        }

        /**
         * Glide is bound to the given context, sizes the bitmap to 400 px, keeps the whole logo
         * inside the view with centerInside, and shows the sponsor placeholder while loading.
         */
        fun onBindThumbnail(context: Context, imageUrl: String) {
            //load image
            Glide.with(context)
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
