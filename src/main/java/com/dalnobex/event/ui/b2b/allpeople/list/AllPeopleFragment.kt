package com.dalnobex.event.ui.b2b.allpeople.list

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.onboarding.response.AnswerB2B
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleAdapter
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleSection
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.titles
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.ControlUtil

/** The B2B directory: search, sort (recommended, name, company, country) and pages of 20 as the list scrolls. */
class AllPeopleFragment : BaseFragment(), AllPeopleContract.View, OnRecyclerViewClickListener {
    private var presenter: AllPeopleContract.Presenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyView: View
    private lateinit var adapter: AllPeopleAdapter
    private var sortBy = R.id.sort_by_recommendation
    private var searched: String? = null
    private var noMore = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_all_people, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<AppCompatTextView>(R.id.toolbar_title),
            requireArguments().getString(TITLE), true)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        emptyView = view.findViewById(R.id.text_empty)
        val rvPeople: RecyclerView = view.findViewById(R.id.rv_people)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvPeople, RecyclerView.VERTICAL, false, true)
        adapter = AllPeopleAdapter(requireContext(), this)
        rvPeople.adapter = adapter
        rvPeople.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !noMore && !swipeRefreshLayout.isRefreshing && !recyclerView.canScrollVertically(1)) load(adapter.people.size)
            }
        })
        swipeRefreshLayout.setOnRefreshListener { load(0) }
        view.findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(v.text.toString()) }
        }
        view.findViewById<RadioGroup>(R.id.radio_sort).setOnCheckedChangeListener { _, checkedId ->
            sortBy = checkedId
            load(0)
        }
        presenter = presenter ?: AllPeoplePresenter(this)
        presenter?.onViewAttached(this)
        load(0)
    }

    /** Searches the directory for [text]; a blank text lists everyone again. */
    fun search(text: String) {
        searched = text.trim().ifEmpty { null }
        load(0)
    }

    private fun load(offset: Int) {
        if (offset == 0) noMore = false
        if (isNetworkConnected)
            presenter?.fetchAllPeople(registrationNumber, editionID, sortBy, offset, searched, adapter.itemCount, true, null)
        else presenter?.loadDataFromRealm(PAGE.toLong(), sortBy, offset, searched, adapter.itemCount, null)
    }

    override fun showLoader(offset: Int, message: String) {
        swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoader(offset: Int) {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun showCustomMessage(message: String?, isSuccess: Boolean) {
        swipeRefreshLayout.isRefreshing = false
        // "No record" and "no more" come as success messages: the list ends there.
        if (isSuccess) noMore = true
        if (isSuccess && searched != null) adapter.addItems(emptyList())
        super.showCustomMessage(message, isSuccess)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyView.visibility = if (visibility) View.VISIBLE else View.GONE
        if (visibility) adapter.addItems(emptyList())
    }

    override fun populateAllPeople(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int, lastItemPosition: Int,
                                   searchedString: String?, filters: List<AnswerB2B>?) {
        emptyView.visibility = View.GONE
        adapter.setPeople(sections.titles { it.title }, list)
    }

    override fun updateSearchResult(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int) {
        emptyView.visibility = View.GONE
        adapter.setPeople(sections.titles { it.title }, list, offset > 0)
    }

    override fun updatePeopleList(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int, lastItemPosition: Int) =
        adapter.setPeople(sections.titles { it.title }, list, true)

    override fun resetLocalRecords() = adapter.addItems(emptyList())

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        if (obj is AllPeople) (requireActivity() as HomePageActivity).showFragment(PeopleDetailActivity.newInstance(obj.registrationId))
    }

    override fun onDestroy() {
        presenter?.cancelApiCalls()
        presenter?.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        private const val TITLE = "title"
        private const val PAGE = 20

        @JvmStatic
        fun newInstance(title: String) = AllPeopleFragment().apply { arguments = Bundle().apply { putString(TITLE, title) } }
    }
}
