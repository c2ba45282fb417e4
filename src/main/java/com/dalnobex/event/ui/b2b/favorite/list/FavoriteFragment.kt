/*
 * Lists one favourites tab in the shared people adapter, filled by a FavoritePresenter that is
 * created and attached in onViewCreated. Each load, at start or on swipe-to-refresh, asks for the
 * first page: offline from the local store, online from the network for the direction chosen by
 * the my_favorites argument. A first page replaces the rows, later pages append, and an empty
 * result shows the empty view. Tapping a person opens their detail through the home activity. In
 * onDestroy the presenter's calls are cancelled before it is detached.
 */
package com.dalnobex.event.ui.b2b.favorite.list

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleAdapter
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.titles
import com.dalnobex.event.ui.b2b.favorite.list.adapter.FavoriteSection
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.ControlUtil

/** A B2B favourites tab: the people the user marked ("People") or who marked the user ("Favorited me"). */
class FavoriteFragment : BaseFragment(), FavoriteContract.View, OnRecyclerViewClickListener {
    private var presenter: FavoriteContract.Presenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyView: View
    private lateinit var adapter: AllPeopleAdapter
    /**
     * Both values are read from the arguments on each use; newInstance sets them, and
     * requireArguments throws if there are no arguments.
     */
    private val myFavorites get() = requireArguments().getBoolean(MY_FAVORITES)
    private val sortBy get() = requireArguments().getInt(SORT_BY)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_b2b_people_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        emptyView = view.findViewById(R.id.text_empty)
        val rvPeople: RecyclerView = view.findViewById(R.id.rv_people)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvPeople, RecyclerView.VERTICAL, false, true)
        adapter = AllPeopleAdapter(requireContext(), this)
        rvPeople.adapter = adapter
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        swipeRefreshLayout.setOnRefreshListener { load() }
        // An existing presenter is kept when the view is recreated and is attached again to this
        // fragment.
        presenter = presenter ?: FavoritePresenter(this)
        presenter?.onViewAttached(this)
        load()
    }

    private fun load() {
        when {
            // Offline, the cached rows are read with limit 0 and offset 0 for the same direction.
            // The trailing 0 here, like the two trailing 0s online, is the page's last item
            // position.
            !isNetworkConnected -> presenter?.loadDataFromRealm(0, sortBy, 0, myFavorites, 0)
            myFavorites -> presenter?.fetchMyFavorites(registrationNumber, editionID, sortBy, 0, 0)
            else -> presenter?.fetchFavoritedMe(registrationNumber, editionID, sortBy, 0, 0)
        }
    }

    override fun showLoader(pageNum: Int, message: String) {
        swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoader(pageNum: Int) {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Also stops the refresh spinner, so an empty result ends the pull-to-refresh state.
     */
    override fun emptyLayoutVisibility(visibility: Boolean) {
        swipeRefreshLayout.isRefreshing = false
        emptyView.visibility = if (visibility) View.VISIBLE else View.GONE
        if (visibility) adapter.addItems(emptyList())
    }

    override fun populateFavorites(sections: SparseArray<FavoriteSection>, list: List<AllPeople>, pageNum: Int) {
        emptyView.visibility = View.GONE
        // Sections are reduced to their titles at their row keys; without append, setPeople builds
        // the rows afresh.
        adapter.setPeople(sections.titles { it.title }, list)
    }

    /**
     * Later pages append, and their section keys count from the first new row.
     */
    override fun updateFavorites(sections: SparseArray<FavoriteSection>, list: List<AllPeople>, pageNum: Int, lastItemPosition: Int) =
        adapter.setPeople(sections.titles { it.title }, list, true)

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // Only person rows reach here. The detail is shown through HomePageActivity, so the cast
        // throws if this fragment sits in any other activity.
        if (obj is AllPeople) (requireActivity() as HomePageActivity).showFragment(PeopleDetailActivity.newInstance(obj.registrationId))
    }

    override fun onDestroy() {
        presenter?.cancelApiCalls()
        presenter?.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        private const val TITLE = "title"
        private const val MY_FAVORITES = "my_favorites"
        private const val SORT_BY = "sort_by"

        @JvmStatic
        fun newInstance(title: String, myFavorites: Boolean, sortBy: Int) = FavoriteFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putBoolean(MY_FAVORITES, myFavorites)
                putInt(SORT_BY, sortBy)
            }
        }
    }
}
