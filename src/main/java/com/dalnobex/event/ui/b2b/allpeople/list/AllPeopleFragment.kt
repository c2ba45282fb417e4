/*
 * Drives the paged directory list. Every change of sort, search or filters, and every
 * pull-to-refresh, calls load(0). Scrolling to the bottom calls load with the number of people
 * already shown, so pages follow one another by offset. load uses the server when online and Realm
 * otherwise. The presenter answers through populateAllPeople, updateSearchResult or
 * updatePeopleList, which pass section titles and people to AllPeopleAdapter. sortBy, searched and
 * filters are read on each load. noMore stops scroll paging once a success message reports the
 * end, until the next load(0).
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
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
import com.dalnobex.event.filter.FilterBottomDialog
import com.dalnobex.event.filter.FilterData
import com.dalnobex.event.filter.FilterModel
import com.dalnobex.event.filter.adapter.FilterListAdapter
import com.dalnobex.event.filter.adapter.FilterSectionAdapter
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.master.MasterFiltersDataManager
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.onboarding.response.AnswerB2B
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleAdapter
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleSection
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.titles
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.ControlUtil

/** The B2B directory: search, matchmaking filters, sort (recommended, name, company, country) and pages of 20 as the list scrolls. */
class AllPeopleFragment : BaseFragment(), AllPeopleContract.View, OnRecyclerViewClickListener {
    private var presenter: AllPeopleContract.Presenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyView: View
    private lateinit var adapter: AllPeopleAdapter
    /**
     * Holds the checked radio button's id itself. That id is sent to the presenter unchanged and
     * compared with sort_by_country.
     */
    private var sortBy = R.id.sort_by_recommendation
    /**
     * Null means no search; otherwise it holds the trimmed text.
     */
    private var searched: String? = null
    /**
     * Null when nothing is picked; otherwise one AnswerB2B per question with its picked answers.
     */
    private var filters: List<AnswerB2B>? = null
    /**
     * Set by a success message and cleared only by load(0).
     */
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
        ControlUtil.getInstance().setUpLinearRecyclerView(rvPeople)
        adapter = AllPeopleAdapter(requireContext(), this)
        rvPeople.adapter = adapter
        rvPeople.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pages only while scrolling down, before the end, while no load is showing, and
                // once the bottom is reached. Example: after two pages of 20 the offset is 40.
                if (dy > 0 && !noMore && !swipeRefreshLayout.isRefreshing && !recyclerView.canScrollVertically(1)) load(adapter.people.size)
            }
        })
        // Pulling down always reloads from the first page.
        swipeRefreshLayout.setOnRefreshListener { load(0) }
        // Returns true (consumed) only for the search key; other actions get default handling.
        view.findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(v.text.toString()) }
        }
        view.findViewById<View>(R.id.text_filter).setOnClickListener { showFilters() }
        // Any sort change restarts from the first page.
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
        // Example: "  ab " becomes "ab", while "   " becomes null and lists everyone.
        searched = text.trim().ifEmpty { null }
        load(0)
    }

    private fun load(offset: Int) {
        // A fresh list lets scroll paging resume.
        if (offset == 0) noMore = false
        // Offline, the same page comes from Realm with PAGE as the limit. In both paths
        // lastItemPosition is adapter.itemCount, whereas the scroll offset counts people.
        if (isNetworkConnected)
            presenter?.fetchAllPeople(registrationNumber, editionID, sortBy, offset, searched, adapter.itemCount, true, filters)
        else presenter?.loadDataFromRealm(PAGE.toLong(), sortBy, offset, searched, adapter.itemCount, filters)
    }

    /** The edition's matchmaking criteria in the filter sheet; the picked options filter the list. */
    private fun showFilters() {
        // Filters are fetched through a cache interceptor in the app's cache dir, and the answer
        // is posted to a main-looper handler.
        MasterFiltersDataManager(this, NetworkController.CacheInterceptor(requireContext()), requireActivity().cacheDir)
            .getFilters(Handler(Looper.getMainLooper(), object : MyHandlerImpl(this) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    // isAdded keeps the sheet from opening after the fragment is gone; msg.obj is
                    // cast to the criteria list.
                    if (isSuccess() && isAdded) showFilterDialog(msg.obj as List<MatchMaking>)
                }
            }))
    }

    /** One section per question; a tap toggles an option and reloads, "clear all" drops every filter. */
    private fun showFilterDialog(criteria: List<MatchMaking>) {
        // Flattens the criteria into (question, option) pairs. Index i here and rows[i] describe
        // the same option, which the click listener relies on.
        val options = criteria.flatMap { question -> question.options.map { question to it } }
        val rows = options.map { (question, option) ->
            FilterModel(option.label.orEmpty(), question.matchMakingQuestionId, question.userProfileTitle ?: question.title.orEmpty()).apply {
                // An option starts selected when the current filters hold its question id together
                // with its answer value.
                isSelected = filters.orEmpty().any { it.id == question.matchMakingQuestionId && answerOf(question, option) in it.answer }
            }
        }
        val dialog = FilterBottomDialog(mPrimaryColor, requireContext())
        val listAdapter = FilterListAdapter(requireContext(), true)
        val sectionAdapter = FilterSectionAdapter(requireContext(), listAdapter)
        listAdapter.setPrimaryColor(mPrimaryColor)
        // Each tap rebuilds filters from every selected row, grouped per question. Example:
        // options A and B of question 7 plus C of question 9 give two AnswerB2B entries, id 7 with
        // [A, B] and id 9 with [C]; with none selected, filters becomes null.
        listAdapter.setRecyclerClickListener { _, _, _, _ ->
            filters = options.filterIndexed { index, _ -> rows[index].isSelected }.groupBy({ it.first }, { it.second })
                .map { (question, picked) -> AnswerB2B().apply { id = question.matchMakingQuestionId; answer = picked.map { answerOf(question, it) } } }
                .ifEmpty { null }
            load(0)
        }
        sectionAdapter.enableSectionListener(true)
        sectionAdapter.addItems(FilterData.getFilterForCustomList(rows), rows)
        ControlUtil.getInstance().setUpLinearRecyclerView(dialog.filtersRecyclerView, RecyclerView.VERTICAL, false, true)
        dialog.filtersRecyclerView.adapter = sectionAdapter
        // Clears every filter and reloads, then closes the sheet.
        dialog.txtClearAll.setOnClickListener {
            filters = null
            load(0)
            dialog.dismiss()
        }
        dialog.showDialog()
    }

    /** A "custom" question is answered by the option's value, any other by its id (as onboarding saves them). */
    private fun answerOf(question: MatchMaking, option: MatchMakingOptions) =
        if (question.type == "custom") option.value.orEmpty() else option.id.toString()

    /** With sort Country each person goes under their own country, as the list may come in another order. */
    private val sectionOf: ((AllPeople) -> String)?
        get() = if (sortBy == R.id.sort_by_country) { person -> person.country?.countryName ?: "Others" } else null

    override fun showLoader(offset: Int, message: String) {
        // The pull-to-refresh spinner is the only loader, for every offset.
        swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoader(offset: Int) {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun showCustomMessage(message: String?, isSuccess: Boolean) {
        swipeRefreshLayout.isRefreshing = false
        // "No record" and "no more" come as success messages: the list ends there.
        if (isSuccess) noMore = true
        // With a search active, a success message also empties the list, so an empty result leaves
        // no rows from before.
        if (isSuccess && searched != null) adapter.addItems(emptyList())
        // The base class still shows the message.
        super.showCustomMessage(message, isSuccess)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyView.visibility = if (visibility) View.VISIBLE else View.GONE
        // An empty result also clears any rows already drawn.
        if (visibility) adapter.addItems(emptyList())
    }

    override fun populateAllPeople(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int, lastItemPosition: Int,
                                   searchedString: String?, filters: List<AnswerB2B>?) {
        emptyView.visibility = View.GONE
        // Replaces the list; section titles come from the sections' titles.
        adapter.setPeople(sections.titles { it.title }, list, sectionOf = sectionOf)
    }

    override fun updateSearchResult(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int) {
        emptyView.visibility = View.GONE
        // Appends only for a later page. A search at offset 0 replaces the list.
        adapter.setPeople(sections.titles { it.title }, list, offset > 0, sectionOf)
    }

    /**
     * Always appends to the rows already shown.
     */
    override fun updatePeopleList(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int, lastItemPosition: Int) =
        adapter.setPeople(sections.titles { it.title }, list, true, sectionOf)

    override fun resetLocalRecords() = adapter.addItems(emptyList())

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // Opens the person with the default recommendation 0.
        if (obj is AllPeople) (requireActivity() as HomePageActivity).showFragment(PeopleDetailActivity.newInstance(obj.registrationId))
    }

    override fun onDestroy() {
        presenter?.cancelApiCalls()
        presenter?.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        private const val TITLE = "title"
        /**
         * Used as the Realm page limit.
         */
        private const val PAGE = 20

        @JvmStatic
        fun newInstance(title: String) = AllPeopleFragment().apply { arguments = Bundle().apply { putString(TITLE, title) } }
    }
}
