/*
 * Base adapter that keeps an unfiltered copy of the rows in backupList each time they are
 * replaced. It also holds the filter text, a section position mapper and the storage base URL for
 * subclasses.
 */
package com.dalnobex.event.helper.recyclerview

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.helper.recyclerview.section.IRealmSectionPosition
import io.realm.RealmResults

/** Adapter over Realm objects; backupList keeps the full list while items holds the filtered rows. */
abstract class BaseRealmRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(
    context: Context,
    recyclerViewClickListener: OnRecyclerViewClickListener? = null
) : BaseRecyclerViewAdapter<T, VH>(context, recyclerViewClickListener) {
    val backupList: MutableList<T> = ArrayList()
    var filter: String? = null
    var sectionListener: IRealmSectionPosition? = null
    var baseStorageURL = ""

    @JvmName("putBaseStorageURL")
    fun setBaseStorageURL(url: String?) {
        // Null is stored as an empty string, so baseStorageURL is never null.
        baseStorageURL = url ?: ""
    }

    /**
     * backupList is refilled before super.addItems copies the same rows into items and notifies.
     */
    override fun addItems(list: List<T>) {
        backupList.clear()
        backupList.addAll(list)
        super.addItems(list)
    }

    /**
     * RealmResults is a List, so Realm results go through the same copy into backupList and items.
     */
    fun addRealmResultItems(results: RealmResults<T>) = addItems(results)
}
