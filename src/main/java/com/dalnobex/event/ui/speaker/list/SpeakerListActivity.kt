/*
 * Shows a searchable speaker list inside a fragment. A category selector with previous and next
 * buttons and a drop-down popup narrows the list, a bottom sheet picks the sort order, and
 * pull-to-refresh starts a sync. The selected category and sort order (`sessionCourseId`,
 * `sortBy`) go to the presenter's `fetchSpeakers`, and the result returns through
 * `populateSpeakerList`, which installs either the sectioned or the flat adapter. The order
 * matters: saved state is restored in `onViewCreated` before `applyThemeAndFetchData` asks for
 * categories, so `updateCategoryList` keeps the restored category index. Filter selections are
 * shared with the global `FilterData` object, and a local broadcast receiver, live only between
 * `onStart` and `onStop`, reacts to sync progress and reload messages.
 */
package com.dalnobex.event.ui.speaker.list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.enums.EnumAppBarState
import com.dalnobex.event.filter.FilterBottomDialog
import com.dalnobex.event.filter.FilterData
import com.dalnobex.event.filter.FilterModel
import com.dalnobex.event.filter.adapter.FilterListAdapter
import com.dalnobex.event.filter.adapter.FilterSectionAdapter
import com.dalnobex.event.helper.recyclerview.BottomOffsetDecoration
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.session.list.adapter.SessionFilterAdapter
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerListAdapter
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSectionAdapter
import com.dalnobex.event.utils.AppBarStateChangeListener
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DimensionUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.FullSizePopupSpinner
import com.dalnobex.event.utils.HideShowScrollListener
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.SyncLoader
import com.dalnobex.event.utils.actionbarHeight
import com.dalnobex.event.utils.afterTextChanged
import com.dalnobex.event.utils.isGreaterThenZero
import io.realm.RealmResults
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fragment that acts as the view for SpeakerListContract and receives row clicks from both list
 * adapters through OnRecyclerViewClickListener.
 */
class SpeakerListActivity() : BaseFragment(), SpeakerListContract.View, OnRecyclerViewClickListener {

    /**
     * Log tag used by the lifecycle and save/restore log lines.
     */
    private val simpleName: String = SpeakerListActivity::class.java.simpleName
    lateinit var rvSpeaker: RecyclerView
    /**
     * Flat adapter; it is also wrapped by sectionAdapter, so both adapters share the same row
     * binding and the same primary colour.
     */
    private var speakerListAdapter: SpeakerListAdapter? = null

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyLayout: EmptyStateLayout
    private lateinit var badgeFilter: AppCompatTextView
    private var searchEditText: EditText? = null

    private lateinit var filterLayout: ViewGroup
    private lateinit var textFilter: TextView
    private lateinit var btnNext: ImageButton
    private lateinit var btnPrev: ImageButton

    /**
     * The category popup currently on screen; onClickFilter dismisses it at once before building a
     * new one, so only one popup exists at a time.
     */
    private var mPopupWindow: FullSizePopupSpinner.SpinnerPopupWindow? = null
    private var presenter: SpeakerListContract.Presenter? = null

    /**
     * Read only by updateCategoryList for the sort_by_location type, and only when positive, to
     * preselect the category with this id.
     */
    private var locationId: Int = 0
    /**
     * Categories behind the selector; while this is empty, next, previous and the popup all return
     * without doing anything.
     */
    private var categoryList: List<SessionFilterDetail> = Collections.emptyList()
    /**
     * Index into categoryList of the shown category; -1 until the first category list arrives or a
     * saved index is restored.
     */
    private var mSelectedItemPosition: Int = -1

    private var trackCount: Int = 0
    /**
     * Last single-select filter row, copied into FilterData.selectedPosition each time the bottom
     * sheet opens.
     */
    var selectedFilterIndex: Int = 0

    /**
     * The filter menu item; swipeRefreshing disables it while a refresh is running.
     */
    var sortItem: MenuItem? = null

    var mListState: Parcelable? = null
    /**
     * Current sort id, sent with every fetchSpeakers call; populateSpeakerList looks it up with
     * single(), so it must match exactly one sortById in FilterData.speakersFilterArray() or
     * single() throws.
     */
    var sortBy: Int = R.id.sort_by_alphabet
    /**
     * Id of the selected category, set in onBindFilterText and passed to every fetchSpeakers call.
     */
    var sessionCourseId: Int = 0
    var filtersSort = R.id.sort_by_course
    var filterApplied = false
    var filterPosition: Int = 0
    /**
     * Last search text; populateSpeakerList reapplies it to the new adapter, while pull-to-refresh
     * and a new sort choice reset it to null.
     */
    var filterText: String? = null
    var isBottomBarHidden = false
    var isAppBarExpanded = EnumAppBarState.EXPANDED.value
    /**
     * Set when the view is rebuilt from a Bundle; it stops the app bar from being re-expanded and
     * keeps the restored category index in updateCategoryList. Choosing a new sort clears it.
     */
    var fromSavedState = false

    // Enables pull-to-refresh only while the list is scrolled to the top
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        // Pull-to-refresh is allowed only while item 0 is fully visible. For example, with item 0
        // at the top the refresh is enabled, and after scrolling so that item 3 is first it is
        // disabled. The change is posted so it runs after the current scroll pass.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val enable: Boolean =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0

            recyclerView.post { swipeRefreshLayout.isEnabled = enable }
        }
    }

    /**
     * Handles SaveDataService broadcasts. Because `when` takes the first match, an intent carrying
     * both "isShow" and "reload" is handled only as an "isShow" message.
     */
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when {
                intent.action == SaveDataService.TAG -> {
                    when {
                        //Hides the sync progress when the service asks for it

                        intent.hasExtra("isShow") -> {
                            // Only a false value hides the sync progress; true is ignored here.
                            val showHide = intent.getBooleanExtra("isShow", false)
                            if (!showHide) {
                                requireActivity().let {
                                    SyncLoader.hideSyncProgress(
                                        it,
                                        false
                                    )
                                }

                            }

                        }

                        //updates screen if sync is updated
                        intent.hasExtra("reload") -> {
                            Log.d("Reload", intent.getBooleanExtra("reload", false).toString())
                            // Stops the spinner started by pull-to-refresh and refetches with the
                            // last argument true, the same value the refresh menu item passes.
                            swipeRefreshLayout.isRefreshing = false
                            presenter?.fetchSpeakers(
                                sessionCourseId,
                                editionID,
                                sortBy,
                                true
                            )

                        }
                    }
                }
            }
        }

    }
    /**
     * Sectioned adapter built around speakerListAdapter; it is used whenever the presenter returns
     * at least one section.
     */
    private var sectionAdapter: SpeakerSectionAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.d(simpleName, "onCreateView")
        return inflater.inflate(R.layout.activity_speaker_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // May be null if the layout has no et_search; every later use goes through a safe call.
        searchEditText = requireView().findViewById(R.id.et_search)
        arguments?.let {
            // newInstance always stores a title, but an empty stored title is used as it is; the
            // speakers string appears only when the title is null.
            val title = if (arguments != null) arguments?.getString(TITLE, "") else null
            createThemedToolbar(
                requireView().findViewById(R.id.toolbar),
                requireView().findViewById(R.id.toolbar_title),
                requireView().findViewById(R.id.imgBackButton),
                title ?: getString(R.string.speakers),
                true
            )
        }
        //Set margin to toolbar title
        val params = requireView().findViewById<AppCompatTextView>(R.id.toolbar_title)
                .layoutParams as ConstraintLayout.LayoutParams
        // For any flavor other than "dihad", the title gets 56dp at the start (for example 112px
        // at density 2) and one action-bar height at the end. For "dihad", one action-bar height
        // goes on the left in right-to-left layouts and on the right otherwise.
        if (BuildConfig.FLAVOR != "dihad") {
            val nextButtonMargin = DimensionUtil.dpToPx(requireContext(), 56f)
            params.setMargins(nextButtonMargin, 0, baseActivity.actionbarHeight, 0)
        } else if (baseActivity.isRtl()) {
            params.setMargins(baseActivity.actionbarHeight, 0, 0, 0)
        } else {
            params.setMargins(0, 0, baseActivity.actionbarHeight, 0)
        }
        requireView().findViewById<AppCompatTextView>(R.id.toolbar_title).layoutParams = params

        //Set margin to toolbar subtitle
        val subtitleParams = requireView().findViewById<AppCompatTextView>(R.id.toolbar_subtitle)
            .layoutParams as ConstraintLayout.LayoutParams
        // The subtitle uses the same margin rules as the title, so the two stay aligned.
        if (BuildConfig.FLAVOR != "dihad") {
            val nextButtonMargin = DimensionUtil.dpToPx(requireContext(), 56f)
            subtitleParams.setMargins(nextButtonMargin, 0, baseActivity.actionbarHeight, 0)
        } else if (baseActivity.isRtl()) {
            subtitleParams.setMargins(baseActivity.actionbarHeight, 0, 0, 0)
        } else {
            subtitleParams.setMargins(0, 0, baseActivity.actionbarHeight, 0)
        }
        requireView().findViewById<AppCompatTextView>(R.id.toolbar_subtitle).layoutParams = subtitleParams

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh)
        rvSpeaker = requireView().findViewById(R.id.rv_speaker)
        emptyLayout = requireView().findViewById(R.id.empty_layout)
        filterLayout = requireView().findViewById(R.id.layout_filter)
        textFilter = requireView().findViewById(R.id.text_filter)
        btnNext = requireView().findViewById(R.id.btn_next)
        btnPrev = requireView().findViewById(R.id.btn_prev)

        btnNext.setOnClickListener { onNextClick() }
        btnPrev.setOnClickListener { onPrevClick() }
        filterLayout.setOnClickListener { onClickFilter(it) }
        ControlUtil.getInstance().setUpLinearRecyclerView(rvSpeaker, RecyclerView.VERTICAL, true)
        speakerListAdapter = SpeakerListAdapter(
            requireContext(),
            this
        )

        // Stable ids are set on both adapters before either is attached; RecyclerView allows this
        // only while no observers are registered.
        speakerListAdapter?.setHasStableIds(true)
        this.appPreferenceManager.getStorageUrl()?.let { speakerListAdapter?.setBaseStorageURL(it) }

        // Depends on speakerListAdapter being assigned just above; the `!!` would throw otherwise.
        sectionAdapter =
            SpeakerSectionAdapter(
                requireContext(),
                speakerListAdapter!!
            )
        sectionAdapter?.setHasStableIds(true)
        sectionAdapter?.setBaseStorageURL(appPreferenceManager.getStorageUrl())
        rvSpeaker.adapter = sectionAdapter

        // The presenter is created only once per fragment instance, so it outlives view
        // recreation, but it is re-attached to the new view every time.
        if (null == presenter) {
            presenter =
                SpeakerListPresenter(this)
        }
        presenter?.onViewAttached(this)

        Log.d(simpleName, "ViewCreated$savedInstanceState")

        // Hides or shows the host's bottom bar as the list scrolls; the casts assume the host
        // activity is HomePageActivity.
        val hideShowScrollListener = object : HideShowScrollListener() {
            override fun onHide() {
                (activity as HomePageActivity).hideBottomBar()
            }

            override fun onShow() {
                (activity as HomePageActivity).showBottomBar()
            }
        }

        // Restoring instance on screen recreation
        savedInstanceState?.let {
            // Restore runs before applyThemeAndFetchData so fetchCategoryList and
            // updateCategoryList already see fromSavedState and the restored category index.
            fromSavedState = true
            restorePreviousStates(it)
            Log.d("BottomBar", isBottomBarHidden.toString())
            // Starts the scroll listener in the same state as the restored bottom bar, so the
            // first scroll does not toggle it the wrong way.
            hideShowScrollListener.setControlsVisible(!isBottomBarHidden)
        }
        rvSpeaker.addOnScrollListener(hideShowScrollListener)
        applyThemeAndFetchData()
    }

    private fun applyThemeAndFetchData() {

        // All theming, including the bottom offset decoration, happens only when the host has a
        // primary colour; without one, the list keeps its default look and gets no offset.
        baseActivity?.primaryColor?.let {
            filterLayout.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.pop_up_drop_shadow_selectable
            )
            btnNext.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.btn_selectable_background
            )
            btnPrev.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.btn_selectable_background
            )
            textFilter.setTextColor(it)
            btnNext.setColorFilter(it)
            btnPrev.setColorFilter(it)

            swipeRefreshLayout.setColorSchemeColors(it)

            run {
                speakerListAdapter?.setPrimaryColor(it)
                baseActivity?.actionColor?.let { actionColor -> speakerListAdapter?.setActionColor(actionColor) }
            }

            // Adds spacing equal to the action-bar height as a list decoration.
            val offsetDecoration =
                BottomOffsetDecoration(baseActivity.actionbarHeight)
            rvSpeaker.addItemDecoration(offsetDecoration)
        }

        // A refresh drops the search text and asks the host to sync; the refreshed data arrives
        // later through the "reload" broadcast.
        swipeRefreshLayout.setOnRefreshListener {
            filterText = null
            searchEditText?.text?.clear()
            (baseActivity as HomePageActivity).callSyncApi()
        }

        // Starts the load sequence: updateCategoryList, once called with the categories, selects
        // one, and that selection triggers fetchSpeakers.
        presenter?.fetchCategoryList(filtersSort, false)

        //listener to appBar
        requireView().findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(object : AppBarStateChangeListener() {

                override fun onStateChanged(
                    appBarLayout: AppBarLayout,
                    newState: EnumAppBarState,
                    i: Int
                ) {
                    // The stored state is written to the Bundle in onSaveInstanceState and read
                    // back as isAppBarExpanded.
                    appBarState = newState
                    Log.d("appBar", appBarState.toString())
                }

            })
    }

    override fun populateSpeakerList(
            mSections: SparseArray<SpeakerSection>,
            speakers: RealmResults<RMSpeaker>
    ) {
        // Posted so the adapter swap happens after the current layout pass. Setting the adapter to
        // null first detaches the old one before the chosen adapter is reinstalled.
        rvSpeaker.post {
            Log.d("populateList", "onApplyThemeAndFetchData$sortBy")
            rvSpeaker.adapter = null
            val hasSections = mSections.size() > 0

            sectionAdapter?.enableSectionListener(hasSections)
            sectionAdapter?.sortBy = sortBy
            speakerListAdapter?.sortBy = sortBy

            // For example, a SparseArray of size 0 installs the flat adapter, while any section
            // installs the sectioned adapter with the same Realm results.
            if (hasSections) {
                sectionAdapter?.addItems(mSections, speakers)
                rvSpeaker.adapter = sectionAdapter
            } else {
                speakerListAdapter?.addRealmResultItems(speakers)
                rvSpeaker.adapter = speakerListAdapter
            }

            // The search string, typed or restored from the saved state, is reapplied to whichever
            // adapter has just been installed.
            filterText?.let { performFilter(it) }
        }

        // Shows the label of the active sort as the toolbar subtitle.
        val filter =
            FilterData.speakersFilterArray().single { filter -> filter.sortById == sortBy }
        val subTitle: AppCompatTextView? = view?.findViewById(R.id.toolbar_subtitle)
        subTitle?.text = filter.label

        // Skipped after a restore so a collapsed app bar, collapsed again in
        // restorePreviousStates, stays that way.
        if (!fromSavedState)
            requireView().findViewById<AppBarLayout>(R.id.appbar)
            .setExpanded(true, true)

        searchViewEditText()
    }

    /**
     * While refreshing, the filter menu item is disabled so the sort cannot change mid-refresh.
     */
    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        sortItem?.isEnabled = !refreshing
    }

    /**
     * The empty-state icon is tinted with the primary colour each time; showing the empty layout
     * also empties the flat adapter.
     */
    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
        emptyLayout.fillVectorColor(R.drawable.ic_no_speakers, mPrimaryColor)
        if (visibility) {
            speakerListAdapter?.removeAll()
        }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {

        // Saves this fragment's state before navigating away, hides the keyboard, then treats the
        // clicked object as an RMSpeaker.
        requireActivity().supportFragmentManager.saveFragmentInstanceState(this)
        KeyboardUtils.hideSoftInput(requireActivity(), searchEditText)
        val speaker = obj as RMSpeaker
        handleSpeakerDetailClick(speaker.id, speaker.registrationId)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_speaker_list, menu)

        sortItem = menu.findItem(R.id.item_filter)
        val actionView = sortItem?.actionView as ConstraintLayout
        badgeFilter = actionView.findViewById(R.id.badge)
        // The badge shows only when a filter was applied and FilterData still holds at least one
        // selected position.
        if (filterApplied && FilterData.selectedPositions.size > 0) {
            badgeFilter.visibility = View.VISIBLE
        } else {
            badgeFilter.visibility = View.INVISIBLE
        }

        // For "dihad" the filter item is hidden entirely; for other flavors, tapping its action
        // view opens the filter bottom sheet.
        if (BuildConfig.FLAVOR != "dihad") {
            actionView.setOnClickListener {
                showFiltersBottomDialog()
            }
        } else {
            sortItem?.isVisible = false
            badgeFilter.visibility = View.INVISIBLE
        }
    }

    private fun searchViewEditText() {

        // The hint is built from the search_text format with the toolbar title, or with the
        // search_speakers string when the title view is missing.
        val hint = if (searchEditText != null)

            String.format(
                getString(R.string.search_text),
                view?.findViewById<AppCompatTextView>(R.id.toolbar_title)?.text
                    ?: getString(R.string.search_speakers)
            )
        else null
        searchEditText?.hint = hint

        // Each text change stores the string so it survives repopulation and a saved state, then
        // filters right away.
        searchEditText?.afterTextChanged { filterString -> filterText = filterString; this.performFilter(filterString) }
    }

    /**
     * Filters whichever adapter is installed. During the posted swap in populateSpeakerList, when
     * the adapter is null, neither branch runs.
     */
    private fun performFilter(filterString: String) {
        if (rvSpeaker.adapter is SpeakerListAdapter) {
            speakerListAdapter?.filter(filterString)
        } else if (rvSpeaker.adapter is SpeakerSectionAdapter) {
            sectionAdapter?.filter(filterString)
        }
    }

    /**
     * Refresh always refetches with the last argument true. A sort item refetches only if it
     * differs from the current sortBy, so picking the active sort again just returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_refresh -> {
                presenter?.fetchSpeakers(
                    sessionCourseId,
                    editionID,
                    sortBy,
                    true
                )
                return true
            }

            R.id.sort_by_all, R.id.sort_by_alphabet, R.id.sort_by_country, R.id.sort_by_track -> {
                if (sortBy != item.itemId) {
                    sortBy = item.itemId
                    presenter?.fetchSpeakers(
                        sessionCourseId,
                        editionID,
                        sortBy,
                        false
                    )
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Moves one category forward without going past the end. For example, with 4 categories at
     * index 3 nothing is selected, but the search is still cleared and the list scrolls to the
     * top.
     */
    private fun onNextClick() {
        if (categoryList.size == 0) return//no need to proceed

        searchEditText?.text?.clear()
        val count = categoryList.size - 1
        if (mSelectedItemPosition < count) {
            this.mSelectedItemPosition++
            setSelectedItemPosition(mSelectedItemPosition)
        }
        rvSpeaker.scrollToPosition(0)
    }

    /**
     * Mirror of onNextClick: stops at index 0.
     */
    private fun onPrevClick() {
        if (categoryList.size == 0) return//no need to proceed
        searchEditText?.text?.clear()

        val count = 0
        if (mSelectedItemPosition > count) {
            this.mSelectedItemPosition--
            setSelectedItemPosition(mSelectedItemPosition)
        }
        rvSpeaker.scrollToPosition(0)
    }

    private fun onClickFilter(anchor: View) {
        // With zero or one category there is nothing to choose, so no popup is shown.
        if (categoryList.isEmpty() || categoryList.size == 1) return

        mPopupWindow?.dismissRightAway()
        // Constructing a view containing a dropdown list.
        val contentView =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.spinner_drop_down_popup, null, false)

        val rvList: RecyclerView =
            contentView.findViewById(R.id.spinner_drop_down_popup__recyclerView)
        rvList.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        rvList.layoutManager = linearLayoutManager
        val itemDecor = DividerItemDecoration(
            requireContext(),
            linearLayoutManager.orientation
        )
        val drawable = DrawableUtil.applyDrawableColor(
            ContextCompat.getDrawable(requireContext(), R.drawable.simple_divider_line),
            ContextCompat.getColor(requireContext(), R.color.md_grey_100)
        )
        if (drawable != null) {
            itemDecor.setDrawable(drawable)
            rvList.addItemDecoration(itemDecor)
        }

        val overlay: View =
            contentView.findViewById(R.id.spinner_drop_down_popup__overlay)
        val itemsContainer: View =
            contentView.findViewById(R.id.spinner_drop_down_popup__itemsContainer)

        // Setting up animation
        itemsContainer.setPivotY(0f)
        itemsContainer.setScaleY(0f)
        itemsContainer.animate().setDuration(150).scaleY(1f).start()

        mPopupWindow = FullSizePopupSpinner.SpinnerPopupWindow(
            contentView,
            overlay,
            itemsContainer
        )
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.isTouchable = true
        mPopupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alreadySelected = AtomicBoolean(false)
        // On Lollipop and above the platform draws the shadow, so the pre-Lollipop shadow view is
        // hidden and the list gets a white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // If current API is Lollipop or higher, there is native shadow
            contentView.findViewById<View>(R.id.spinner_drop_down_popup__preLollipopShadow)
                .visibility = View.GONE
            rvList.setBackgroundColor(Color.WHITE)
        }

        // Picking a row clears the search, closes the popup and runs the same selection path as
        // the arrow buttons.
        val adapter =
            SessionFilterAdapter(requireContext()) { _, _, _, position ->
                alreadySelected.set(true)
                searchEditText?.text?.clear()
                mPopupWindow?.dismiss()
                setSelectedItemPosition(position)
            }
        adapter.addItems(categoryList)
        rvList.adapter = adapter

        overlay.setOnClickListener { mPopupWindow?.dismiss() }
        overlay.alpha = 0f
        overlay.animate().setDuration(150).alpha(1f).start()

        mPopupWindow?.setOnDismissListener {

        }
        mPopupWindow?.animationStyle = 0

        // The popup opens as a drop-down under the anchor, which is the filter layout.
        PopupWindowCompat.showAsDropDown(mPopupWindow!!, anchor, 0, 0, Gravity.TOP)
    }

    /**
     * The index is stored even when out of range, but a category is bound and speakers fetched
     * only for 0 until categoryList.size. For example, index 5 with 3 categories changes nothing
     * on screen.
     */
    private fun setSelectedItemPosition(selectedItemPosition: Int) {
        this.mSelectedItemPosition = selectedItemPosition

        val detail =
            if (selectedItemPosition >= 0 && selectedItemPosition < categoryList.size) categoryList[mSelectedItemPosition] else null
        if (detail != null) {
            onBindFilterText(detail)
        }
    }

    /**
     * Updates the arrows, underlines the category name, then fetches speakers for it. At index 0
     * the previous button is hidden, and at the last index the next button is hidden; with one
     * category both are hidden.
     */
    private fun onBindFilterText(sessionFilterDetail: SessionFilterDetail?) {
        btnPrev.visibility = if (mSelectedItemPosition == 0) View.INVISIBLE else View.VISIBLE
        btnNext.visibility =
            if (mSelectedItemPosition == categoryList.size - 1) View.INVISIBLE else View.VISIBLE
        if (sessionFilterDetail != null) {
            textFilter.setText(sessionFilterDetail.name, TextView.BufferType.SPANNABLE)
            val textPaint: TextPaint = TextPaint(Paint())
            textPaint.baselineShift = 10
            val underlineSpan = UnderlineSpan()
            underlineSpan.updateDrawState(textPaint)
            // The underline spans the whole name and is applied only to a non-empty name.
            if (!TextUtils.isEmpty(sessionFilterDetail.name)) {
                (textFilter.text as Spannable).setSpan(
                    underlineSpan,
                    0,
                    sessionFilterDetail.name.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // setSelectedItemPosition passes only non-null details, so the `!!` holds on that path.
        sessionCourseId = sessionFilterDetail?.id!!
        presenter?.fetchSpeakers(
            sessionCourseId,
            editionID,
            sortBy,
            false
        )
    }

    /**
     * Turns the whole category selector on or off, arrows included.
     */
    override fun dropDownEnabled(enabled: Boolean) {
        filterLayout.isEnabled = enabled
        textFilter.isEnabled = enabled
        btnNext.isEnabled = enabled
        btnPrev.isEnabled = enabled
    }

    /**
     * Also disables the arrows when hiding, so the state of the buttons matches the visibility of
     * the layout.
     */
    override fun filterVisibility(visibility: Boolean) {

        btnNext.isEnabled = visibility
        btnPrev.isEnabled = visibility

        filterLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the categories and selects one. The default is index 0, or for a location sort the
     * index whose id matches locationId. After a restore, the saved index is kept instead, for
     * example 2 selects the third category. An empty list resets the index to 0 and fetches
     * nothing.
     */
    override fun updateCategoryList(
            sortByTypeId: Int,
            categoryList: List<SessionFilterDetail>
    ) {
        // Asks the presenter about tracks for this edition; the count comes back through
        // onTrackMenuItemValidate.
        presenter?.isTrackAvailable(editionID)
        (this.categoryList as MutableList<SessionFilterDetail>).clear()
        this.categoryList = categoryList

        if (categoryList.isNotEmpty()) {
            var selectionIndex = 0
            when (sortByTypeId) {
                R.id.sort_by_location -> if (locationId > 0) {
                    selectionIndex = findSelectionById(locationId)
                }
            }
            if (!fromSavedState)
                mSelectedItemPosition = selectionIndex
            setSelectedItemPosition(mSelectedItemPosition)
        } else {
            mSelectedItemPosition = 0
        }
    }

    /**
     * Linear search by id. Both id 0 and an id that is not found give index 0, the first category.
     */
    private fun findSelectionById(id: Int): Int {
        if (id == 0) {
            return 0
        }
        for (i in 0..(categoryList.size - 1)) {
            if (id == categoryList[i].id) {
                return i
            }
        }
        return 0
    }

    override fun onTrackMenuItemValidate(count: Int) {
        // Stored from the presenter's track count; this fragment does not read it.
        trackCount = count
    }

    /**
     * Calls the sync web api
     */
    private fun createSyncApiCall() {
        // Builds a sync call from this screen's token, edition and registration number, using the
        // primary colour, and starts it with fixed flags.
        val token = this.appToken
        CallAndParseSyncApi(
            requireActivity(),
            mPrimaryColor,
            token,
            editionID,
            registrationNumber
        )
            .callSyncWebApi(false, null, true, false)
    }

    private var bManager: LocalBroadcastManager? = null

    /**
     * Registered in onStart and removed in onStop, so broadcasts are handled only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        registerReceiver()
    }

    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(requireContext())
        val intentFilter = IntentFilter()

        intentFilter.addAction(SaveDataService.TAG)
        bManager!!.registerReceiver(bReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        unRegisterReceiver()
    }

    private fun unRegisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and only logged.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Filter positions restored from a saved Bundle, merged into FilterData.selectedPositions
     * whenever the bottom sheet opens.
     */
    var selectedPositions: HashSet<Int> = HashSet()

    /**
     * show filters bottom dialog
     */
    private fun showFiltersBottomDialog() {
        // Copies the local selection into the global FilterData first, so prepareFilterAdapter can
        // reselect the right rows in the new dialog.
        FilterData.selectedPosition = selectedFilterIndex
        FilterData.selectedPositions.addAll(selectedPositions)
        val filterBottomDialog = FilterBottomDialog(mPrimaryColor, requireContext())
        filterBottomDialog.showDialog()
        prepareFilterAdapter(
            filterBottomDialog,
            filterBottomDialog.filtersRecyclerView,
            filterBottomDialog.txtClearAll
        )

    }

    /**
     * Fills the dialog list with sectioned rows when FilterData has sort sections and with a flat
     * list otherwise, then reselects the rows saved in FilterData.
     */
    private fun prepareFilterAdapter(
        dialog: BottomSheetDialog,
        recyclerView: RecyclerView,
        txtClearAll: AppCompatTextView
    ) {
        val sessionFiltersList = FilterData.speakersFilterArray()
        val sessionSortByList = FilterData.getFiltersAndSortBySections()

        val filterListAdapter = FilterListAdapter(requireContext())
        val filtersSectionAdapter =
            FilterSectionAdapter(
                requireContext(),
                filterListAdapter
            )
        // A tap on a filter row sets it as the sort order, clears the search and the restore flag,
        // refetches, records the selection globally, updates the badge and closes the sheet.
        filterListAdapter.setRecyclerClickListener { obj, _, _, position ->
            if (obj is FilterModel) {
                val filter = obj
                sortBy = filter.sortById
                filterApplied = true
                fromSavedState = false
                filterText = null
                searchEditText?.text?.clear()
                presenter?.fetchSpeakers(
                    sessionCourseId,
                    editionID,
                    sortBy,
                    false
                )

                if (filter.isSelected) {
                    FilterData.selectedPositions.add(position)
                    selectedFilterIndex = position
                } else {
                    FilterData.selectedPositions.remove(position)
                }
                // With no previous selection the badge stays hidden even if FilterData still holds
                // positions.
                if (filterListAdapter.getPreviousPosition() == RecyclerView.NO_POSITION) {
                    badgeFilter.visibility = View.INVISIBLE

                } else if (FilterData.selectedPositions.size > 0) {
                    badgeFilter.visibility = View.VISIBLE
                } else {
                    badgeFilter.visibility = View.INVISIBLE

                }

                dialog.dismiss()
            }

        }

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, RecyclerView.VERTICAL, false, true)

        val hasSections = sessionSortByList.size > 0

        filtersSectionAdapter.enableSectionListener(hasSections)
        filterListAdapter.setPrimaryColor(mPrimaryColor)
        if (hasSections) {
            filtersSectionAdapter.addItems(sessionSortByList, sessionFiltersList)
            recyclerView.adapter = filtersSectionAdapter
        } else {
            filterListAdapter.addItems(sessionFiltersList)
            recyclerView.adapter = filterListAdapter
        }

        // Multi-select adapters reselect every stored position; single-select adapters reselect
        // only FilterData.selectedPosition.
        if (filterListAdapter.isMultiSelect) {
            for (position in FilterData.selectedPositions) {
                filterListAdapter.selectItem(position);
            }
        } else {
            filterListAdapter.selectItem(FilterData.selectedPosition)
        }

        // Clear all deselects every row, then reselects row 0, returns to the alphabetical sort,
        // marks no filter applied and refetches.
        txtClearAll.setOnClickListener {
            FilterData.selectedPositions.clear()
            for (filterModel in filterListAdapter.items) {
                filterModel.isSelected = false
            }
            filterListAdapter.notifyDataSetChanged()
            filterListAdapter.setPreviousPosition(RecyclerView.NO_POSITION)
            badgeFilter.visibility = View.INVISIBLE

            FilterData.selectedPosition = 0
            FilterData.selectedPositions.clear()
            filterListAdapter.selectItem(FilterData.selectedPosition);
            sortBy = R.id.sort_by_alphabet
            filterApplied = false
            presenter?.fetchSpeakers(
                sessionCourseId,
                editionID,
                sortBy,
                false
            )
        }
    }

    /**
     * The keys here match the ones read in restorePreviousStates; SORTING_POSITION carries the
     * category index and APPLIED_FILTER carries sortBy.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        //Info:: Save the scroll positions of recyclerview
        outState.putParcelable("SCROLL_STATE", mListState)
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, bottomBarVisibilityState)
        outState.putBoolean(AppConstants.FILTER_APPLIED, filterApplied)
        outState.putInt(AppConstants.APP_BAR_STATE, appBarState.value)
        outState.putInt(AppConstants.APPLIED_FILTER, sortBy)
        outState.putInt(AppConstants.APPLIED_FILTER_POSITION, FilterData.selectedPosition)
        outState.putIntArray(
            AppConstants.SELECTED_POSITIONS,
            FilterData.selectedPositions.toIntArray()
        )
        // Kotlin's toString on a null receiver gives the text "null", which is what gets stored
        // when searchEditText is null.
        outState.putString(AppConstants.FILTER_TEXT, searchEditText?.text.toString())
        outState.putInt(AppConstants.SORTING_POSITION, mSelectedItemPosition)
        Log.d(simpleName, "onSave")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(simpleName, "onRestore$savedInstanceState")

    }

    /**
     * Restores the bottom bar, app bar, search text, sort id, category index and filter selections
     * from the Bundle. It collapses the app bar when the stored state value is 1.
     */
    private fun restorePreviousStates(savedInstanceState: Bundle) {
        // Info: Restore the Bottom Bar state
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        filterApplied = savedInstanceState.getBoolean(AppConstants.FILTER_APPLIED)
        isAppBarExpanded = savedInstanceState.getInt(AppConstants.APP_BAR_STATE)
        filterText = savedInstanceState.getString(AppConstants.FILTER_TEXT)
        sortBy = savedInstanceState.getInt(AppConstants.APPLIED_FILTER)
        filterPosition = savedInstanceState.getInt(AppConstants.SORTING_POSITION)
        FilterData.selectedPosition = savedInstanceState.getInt(AppConstants.APPLIED_FILTER_POSITION)
        val savedPositions = savedInstanceState.getIntArray(AppConstants.SELECTED_POSITIONS)
        // Saved positions go into both the local set and the global FilterData set.
        if (savedPositions != null) {
            selectedPositions.addAll(savedPositions.toHashSet())
            FilterData.selectedPositions.addAll(selectedPositions)
        }

        // The single selected position is also added to the set, so the single-select row counts
        // as selected, for example for the menu badge.
        FilterData.selectedPositions.add(FilterData.selectedPosition)

        if (isAppBarExpanded == 1) {
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
        }
        mSelectedItemPosition = filterPosition
        selectedFilterIndex = FilterData.selectedPosition
        Log.d(simpleName, "SelectetedPostions$selectedPositions")

    }

    override fun onResume() {
        super.onResume()
        Log.d(simpleName, "onResume")
        Log.d("ABCD", "Sam Tester Resume$isBottomBarHidden")
        // Reapplies the bottom bar state on every resume, which covers both restored state and
        // state changed by scrolling.
        if (isBottomBarHidden) hideBottomBar() else showBottomBar()
    }

    /**
     * Either hits B2B search or navigate to speaker detail
     */
    private fun handleSpeakerDetailClick(speakerId: Int, registrationId: Int) {

        // When B2B access is allowed, the speaker has a positive registration id and the network
        // is up, the local Realm count of AllPeople rows with that registrationId decides the
        // path. A count above 0 opens the detail at once; 0 asks the presenter to fetch the user
        // first. In every other case the detail opens directly.
        if (baseActivity.isB2BAccessAllowed && registrationId.isGreaterThenZero() && isNetworkConnected) {
            val members = RealmSingleton.checkCount(
                AllPeople::class.java,
                "registrationId", registrationId
            )
            if (members != 0L) {
                navigateToDetailScreen(speakerId, registrationId, 3)
            } else {
                val authorizationToken = this.appToken
                presenter?.fetchUserDetail(
                    authorizationToken,
                    editionID,
                    speakerId,
                    registrationId,
                    3
                )
            }
        } else {
            navigateToDetailScreen(speakerId, registrationId, 3)
        }
    }

    /**
     * Does nothing if the fragment is no longer added, since a late presenter callback could
     * otherwise reach a detached fragment.
     */
    override fun navigateToDetailScreen(speakerId: Int, registrationId: Int, recommendation: Int) {
        if (!isAdded) return
        val speakerDetailActivity = SpeakerDetailActivity.newInstance(speakerId, registrationId)
        (requireActivity() as HomePageActivity).showFragment(speakerDetailActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter and cancels its pending API calls when the fragment
        // is destroyed.
        presenter?.onViewDestroy()
        presenter?.cancelApiCalls()
    }

    companion object {

        const val TITLE = "title"
        private const val TAG = "SpeakerListActivitu"
        const val FROM_BACK_STACK = "speaker_id"

        @JvmStatic
        fun newInstance(isFromStack: Boolean = true, title: String) = SpeakerListActivity().apply {
            arguments = Bundle().apply {
                putBoolean(FROM_BACK_STACK, isFromStack)
                putString(TITLE, title)
            }
        }
    }
}
