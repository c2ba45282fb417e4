package com.dalnobex.event.ui.home.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener

/** The e-badge's registration items (privileges), one name a row. */
open class ItemsAdapter(context: Context, listener: OnRecyclerViewClickListener?) :
    HomeListAdapter<String>(context, listener, R.layout.home_row_item_view) {

    /**
     * The key is the name's hash, so two rows with the same name share one key.
     */
    override fun itemKey(item: String) = item.hashCode().toLong()

    /**
     * Only the name is shown; the second value is always null here.
     */
    override fun bind(row: Holder, item: String) = row.show(item, null)
}

/** The e-badge tab's registration items. */
class ItemsAdapterV2(context: Context, listener: OnRecyclerViewClickListener?) : ItemsAdapter(context, listener)

/** The e-badge tab's registration options. */
class OptionsAdapterV2(context: Context, listener: OnRecyclerViewClickListener?) : ItemsAdapter(context, listener)

/** The user's CPD certificates, by file name; a tap reports the certificate. */
class CertificatesAdapter(context: Context, listener: OnRecyclerViewClickListener?) :
    HomeListAdapter<ProfileDetail.Certificate>(context, listener, R.layout.home_row_item_view) {

    /**
     * A null path hashes to 0, so every certificate without a path gets the same key.
     */
    override fun itemKey(item: ProfileDetail.Certificate) = item.path.hashCode().toLong()

    /**
     * Shows the text after the last '/', or the whole path when it has none; a null path shows
     * nothing.
     */
    override fun bind(row: Holder, item: ProfileDetail.Certificate) = row.show(item.path?.substringAfterLast('/'), null)
}
