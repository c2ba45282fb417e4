package com.dalnobex.event.ui.exhibitor.list

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.afterTextChanged
import java.util.Locale

/**
 * The list screens of exhibitors, products, brochures and partners (layout fragment_item_list):
 * a themed toolbar, a search box that narrows the list by [text], and the list in [columns].
 */
fun <T> BaseFragment.setUpItemList(
    view: View, title: String?, adapter: BaseRealmRecyclerViewAdapter<T, *>, columns: Int, text: (T) -> String?
): RecyclerView {
    createThemedToolbar(view.findViewById(R.id.toolbar), view.findViewById(R.id.toolbar_title), title, true)
    adapter.setPrimaryColor(mPrimaryColor)
    adapter.setBaseStorageURL(appPreferenceManager.storageUrl)
    // Each edit filters again from the full list, so deleting characters widens the result.
    view.findViewById<EditText>(R.id.et_search).afterTextChanged { adapter.filterBy(it, text) }
    return view.findViewById<RecyclerView>(R.id.recycler_view).apply {
        // The same helper serves every list screen, and the caller picks the grid width.
        layoutManager = GridLayoutManager(context, columns)
        this.adapter = adapter
    }
}

/** Keeps the rows whose text holds [keyword] (any case); an empty keyword brings all back. */
fun <T> BaseRealmRecyclerViewAdapter<T, *>.filterBy(keyword: String, text: (T) -> String?) {
    // English locale so case folding does not change with the device language. For example, "
    // Booth " becomes "booth".
    val key = keyword.trim().lowercase(Locale.ENGLISH)
    // The adapter keeps the active key beside the narrowed rows.
    filter = key
    items.clear()
    // Filters from backupList, not items, so a shorter key brings back rows that a longer one
    // dropped. A null text matches only the empty key.
    items.addAll(backupList.filter { key.isEmpty() || text(it).orEmpty().lowercase(Locale.ENGLISH).contains(key) })
    notifyDataSetChanged()
}
