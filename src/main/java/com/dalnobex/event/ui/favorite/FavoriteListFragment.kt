/*
 * Base class for a favourites tab. A subclass supplies the adapter and the list of favourites.
 * onViewCreated creates and themes the adapter once and puts it in a two-column grid. onResume
 * then loads favorites() into it and shows text_empty when it has no rows.
 */
package com.dalnobex.event.ui.favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** A tab of My Favorites: the marked items, read again each time the tab shows. */
abstract class FavoriteListFragment<T> : BaseFragment(), OnRecyclerViewClickListener {
    /**
     * Set in onViewCreated, which runs before onResume uses it.
     */
    protected lateinit var adapter: HomeListAdapter<T>

    abstract fun createAdapter(): HomeListAdapter<T>

    abstract fun favorites(): List<T>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_favorite_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = createAdapter().apply {
            setPrimaryColor(mPrimaryColor)
            setBaseStorageURL(appPreferenceManager.storageUrl)
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(context, 2)
            // Qualified because inside apply the bare name adapter would refer to the
            // RecyclerView's own property.
            adapter = this@FavoriteListFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()
        adapter.addItems(favorites())
        requireView().findViewById<View>(R.id.text_empty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }
}
