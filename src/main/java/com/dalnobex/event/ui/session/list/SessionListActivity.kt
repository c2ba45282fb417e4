/*
 * Shows one category at a time of sessions or lectures, sorted by a chosen sort type, inside a
 * fragment hosted by HomePageActivity. fetchSessionList asks the presenter for categories.
 * updateCategoryList picks an index and setSelectedItemPosition requests that category's lectures,
 * which arrive through updateLectureList or updateSessionList; those callbacks swap the
 * RecyclerView adapter as needed. The dropdown popup, the previous/next arrows, the bottom-sheet
 * filter and the search box all feed back into that chain by changing sortById, the selected index
 * or filterText. Those values, plus the list scroll state, are written to the bundle and read back
 * on recreation so the same category and position come back. While the fragment is started, a
 * local broadcast from SaveDataService can hide the sync progress or reload the current category.
 */
package com.dalnobex.event.ui.session.list

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.PopupWindowCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.enums.EnumAppBarState
import com.dalnobex.event.filter.FilterBottomDialog
import com.dalnobex.event.filter.FilterData
import com.dalnobex.event.filter.FilterModel
import com.dalnobex.event.filter.adapter.FilterListAdapter
import com.dalnobex.event.filter.adapter.FilterSectionAdapter
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BottomOffsetDecoration
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.session.list.adapter.LectureListAdapter
import com.dalnobex.event.ui.session.list.adapter.SessionFilterAdapter
import com.dalnobex.event.ui.session.list.adapter.SessionListAdapter
import com.dalnobex.event.utils.AppBarStateChangeListener
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DimensionUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.FullSizePopupSpinner
import com.dalnobex.event.utils.HideShowScrollListener
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.ScrollStateHolder
import com.dalnobex.event.utils.SyncLoader
import com.dalnobex.event.utils.afterTextChanged
import com.dalnobex.event.utils.getActionbarHeight
import io.realm.RealmList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class SessionListActivity : BaseFragment(), SessionListContract.View,
    AppBarLayout.OnOffsetChangedListener {
    /**
     * Bundle key for the LayoutManager state; saveScrollPositions writes it and restore reads it
     * back into mListState.
     */
    private val KEY_RECYCLER_STATE = "recycler_state"

    /**
     * The position and lecture arguments are not used; the whole current adapter is redrawn so
     * every row re-binds from its data.
     */
    override fun updateAgendaSuccess(
        position: Int,
        lecture: RMLecture
    ) {
        (recyclerView.adapter as BaseRealmRecyclerViewAdapter<*, *>).notifyDataSetChanged()
    }

    override fun onTrackMenuItemValidate(count: Int) {
        trackCount = count
    }

    /**
     * Index of the last item picked in the filter bottom sheet. It is copied into
     * FilterData.selectedPosition before the dialog opens so that item shows as selected.
     */
    var selectedFilterIndex = 0
    /**
     * Set when a filter item is picked and cleared by Clear all. The menu badge is shown only when
     * this is true and FilterData.selectedPositions is non-empty.
     */
    var filterApplied = false
    /**
     * Makes the delayed scroll restore in the update callbacks run at most once per fragment
     * instance; onDestroy resets it.
     */
    private var positionRestored = false
    /**
     * Filled from the saved APP_BAR_STATE value; restorePreviousStates collapses the app bar when
     * it equals 1.
     */
    var isAppBarExpanded = EnumAppBarState.EXPANDED.value
    /**
     * Saved category index read back from the bundle and copied into mSelectedItemPosition.
     */
    var filterPosition = 0

    private var agendaTask: AsyncTask<Int, Void, RegistrationLecture>? = null
    /**
     * When locationId or trackId is above 0, updateCategoryList preselects the category with that
     * id for the matching sort type instead of the first one.
     */
    private var locationId = 0
    private var trackId = 0
    private var trackCount = 0

    private lateinit var showCaseView: ViewGroup
    private lateinit var emptyLayout: EmptyStateLayout

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var textFilter: TextView
    private lateinit var filterLayout: ViewGroup
    private lateinit var btnNext: ImageButton
    private lateinit var btnPrev: ImageButton
    private var mToolbar: Toolbar? = null
    var appBarLayout: AppBarLayout? = null
    private var bManager: LocalBroadcastManager? = null
    var isBottomBarHidden = false
    private var mPopupWindow: FullSizePopupSpinner.SpinnerPopupWindow? = null
    private var mLectureListAdapter: LectureListAdapter? = null

    private var mSessionListAdapter: SessionListAdapter? = null
    var sortItem: MenuItem? = null
    /**
     * Current sort type, held as a menu item id. It is passed to every presenter fetch and must
     * match exactly one filter model for updateFilterLabel to succeed.
     */
    private var sortById = R.id.sort_by_course

    //for search
    private var searchEditText: EditText? = null
    /**
     * Current search text, where null means no search. updateSessionList reapplies it after each
     * reload so the filter survives new data.
     */
    var filterText: String? = null
    /**
     * Categories for the current sort type. Each updateCategoryList call replaces this with the
     * list the presenter passes in.
     */
    private var categoryList: MutableList<SessionFilterDetail> = Collections.emptyList()
    /**
     * Index into categoryList of the shown category; -1 until the first selection. The arrows keep
     * it between 0 and size - 1.
     */
    private var mSelectedItemPosition = -1
    /**
     * Last category bound to the filter label, reused when the SaveDataService broadcast asks for
     * a reload.
     */
    private var sessionFilterDetail = SessionFilterDetail()

    private var presenter: SessionListContract.Presenter? = null

    //badge
    private lateinit var badgeFilter: AppCompatTextView

    /**
     * True once the view is rebuilt from a bundle. It keeps the restored category index in
     * updateCategoryList and enables the one-time scroll restore; picking a new filter clears it.
     */
    var fromSavedState = false
    private var scrollStateHolder: ScrollStateHolder? = null
    /**
     * LayoutManager state captured in onSaveInstanceState and reapplied once the first data
     * arrives after recreation.
     */
    private var mListState: Parcelable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created before the view exists so it can read the incoming bundle; onSaveInstanceState
        // later writes its state back.
        scrollStateHolder = ScrollStateHolder(savedInstanceState)
        return inflater.inflate(R.layout.activity_session_list, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the title is null and the toolbar falls back to the sessions string.
        val title = if (arguments == null) null else requireArguments().getString("title", "")
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = view.findViewById<AppCompatTextView>(R.id.toolbar_title)
        val backButton = view.findViewById<AppCompatImageButton>(R.id.imgBackButton)
        createThemedToolbar(toolbar, toolbarTitle, backButton, title ?: getString(R.string.sessions), true)
        // DELAY defaults to true here, the same default newInstance uses.
        addDelay = if (arguments == null) true else requireArguments().getBoolean("DELAY", true)
        // Title and subtitle both get a 56dp left margin and a right margin equal to the action
        // bar height.
        var params = view.findViewById<AppCompatTextView>(R.id.toolbar_title).layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(
            DimensionUtil.dpToPx(requireContext(), 56f),
            0,
            baseActivity.getActionbarHeight(),
            0
        )
        view.findViewById<AppCompatTextView>(R.id.toolbar_title).layoutParams = params
        params = view.findViewById<AppCompatTextView>(R.id.toolbar_subtitle).layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(
            DimensionUtil.dpToPx(requireContext(), 56f),
            0,
            baseActivity.getActionbarHeight(),
            0
        )
        view.findViewById<AppCompatTextView>(R.id.toolbar_subtitle).layoutParams = params
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyLayout = view.findViewById(R.id.empty_layout)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        filterLayout = view.findViewById(R.id.layout_filter)
        textFilter = view.findViewById(R.id.text_filter)
        btnNext = view.findViewById(R.id.btn_next)
        btnPrev = view.findViewById(R.id.btn_prev)
        showCaseView = view.findViewById(R.id.show_case_container)

        searchEditText = view.findViewById(R.id.et_search)

        appBarLayout = view.findViewById(R.id.appbar)

        btnNext.setOnClickListener { view: View -> onNextClick() }
        btnPrev.setOnClickListener { view: View -> onPrevClick() }
        filterLayout.setOnClickListener { view: View -> onClickFilter(view) }
        // Both adapters are built once per view. The session adapter also receives the lecture
        // click listener for the lecture rows it shows.
        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, RecyclerView.VERTICAL, false)
        mLectureListAdapter = LectureListAdapter(requireContext(), onItemLectureClickListener)
        mLectureListAdapter!!.setLoggedIn(baseActivity.isLoggedIn)
        mSessionListAdapter = SessionListAdapter(requireContext(), onItemSessionClickListener, onItemLectureClickListener)
        mSessionListAdapter!!.setLoggedIn(baseActivity.isLoggedIn)
        mSessionListAdapter!!.setHasStableIds(true)
        recyclerView.addItemDecoration(BottomOffsetDecoration((baseActivity.getActionbarHeight())))
        // A location id preselects the location sort before the first fetch.
        if (locationId > 0)
            sortById = R.id.sort_by_location

        // The presenter is reused when the same fragment instance gets a new view; it is only
        // attached again.
        if (presenter == null)
            presenter = SessionListPresenter(this)
        presenter?.onViewAttached(this)

        // Keeps appBarState current; onSaveInstanceState reads it with !!, so this listener must
        // have reported at least once before saving.
        appBarLayout?.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: EnumAppBarState, i: Int) {
                appBarState = state
            }
        })

        val hideShowScrollListener = object : HideShowScrollListener() {
            override fun onHide() {
                hideBottomBar()
            }

            override fun onShow() {
                showBottomBar()
            }
        }

        // State is restored before the first fetch so fromSavedState, sortById and
        // mSelectedItemPosition are already set when updateCategoryList runs. The scroll listener
        // is also told whether the bottom bar was hidden.
        savedInstanceState?.let {
            fromSavedState = true
            restorePreviousStates(it)
            Log.d("BottomBar", isBottomBarHidden.toString())
            hideShowScrollListener.setControlsVisible(!isBottomBarHidden)
        }

        recyclerView.addOnScrollListener(hideShowScrollListener)

        applyThemeAndFetchData()
    }

    /**
     * Tints the filter controls and both adapters with the activity's primary colour, wires
     * pull-to-refresh, starts the category fetch and schedules the tutorial overlay.
     */
    private fun applyThemeAndFetchData() {
        baseActivity?.let {
            filterLayout.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.pop_up_drop_shadow_selectable)
            textFilter.setTextColor(it.primaryColor)
            btnNext.setColorFilter(it.primaryColor)
            btnPrev.setColorFilter(it.primaryColor)
            btnNext.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.btn_selectable_background)
            btnPrev.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.btn_selectable_background)
            swipeRefreshLayout.setColorSchemeColors(it.primaryColor)
            mLectureListAdapter?.setPrimaryColor(it.primaryColor)
            mSessionListAdapter?.setPrimaryColor(it.primaryColor)
        }
        // Pull-to-refresh clears the search first so the synced list comes back unfiltered, then
        // hands the sync to HomePageActivity.
        swipeRefreshLayout.setOnRefreshListener {
            filterText = null
            searchEditText?.text?.clear()
            (baseActivity as HomePageActivity).callSyncApi()
        }
        fetchSessionList(false)
        // The tutorial overlay is added 300ms later, after the first layout has been scheduled.
        Handler().postDelayed({ initShowCaseView() }, 300)

        searchViewEditText()
    }

    override fun onResume() {
        super.onResume()

        // Reapplies the bottom bar state each time the fragment resumes, including the value
        // restored from the bundle.
        if (isBottomBarHidden)
            hideBottomBar()
        else
            showBottomBar()

        // Added here and removed in onPause so the offset callback only runs while resumed.
        appBarLayout?.addOnOffsetChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter and lets a later instance run its scroll restore again.
        presenter?.onViewDestroy()
        positionRestored = false
    }

    /**
     * Moves one category forward. At the last index nothing changes but the list still scrolls to
     * the top; for example, with 3 categories at index 2, size is 2 and no fetch happens.
     */
    private fun onNextClick() {
        if (categoryList.isEmpty()) return
        val size = categoryList.size - 1
        searchEditText?.text?.clear()

        if (mSelectedItemPosition < size) {
            mSelectedItemPosition++
            setSelectedItemPosition(mSelectedItemPosition)
        }
        recyclerView.scrollToPosition(0)
    }

    /**
     * Mirror of onNextClick: at index 0 the selection stays put and only the search is cleared and
     * the list scrolled to the top.
     */
    private fun onPrevClick() {
        if (categoryList.isEmpty()) return
        searchEditText?.text?.clear()

        if (mSelectedItemPosition > 0) {
            mSelectedItemPosition--
            setSelectedItemPosition(mSelectedItemPosition)
        }
        recyclerView.scrollToPosition(0)
    }

    /**
     * Opens the category dropdown only when there are at least two categories. Any open popup is
     * closed first, then a new list is built and animated in over 150ms. Picking a row clears the
     * search, closes the popup and selects that index.
     */
    private fun onClickFilter(view: View) {
        if (categoryList.isEmpty() || categoryList.size == 1) return
        if (mPopupWindow != null)
            mPopupWindow!!.dismissRightAway()

        val v =
            LayoutInflater.from(requireContext()).inflate(R.layout.spinner_drop_down_popup, null, false)
        val rv =
            v.findViewById<RecyclerView>(R.id.spinner_drop_down_popup__recyclerView)
        rv.setHasFixedSize(true)
        val lm =
            LinearLayoutManager(requireContext())
        rv.layoutManager = lm
        val divider = DividerItemDecoration(requireContext(), lm.orientation)
        val drawable =
            DrawableUtil.applyDrawableColor(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.simple_divider_line
                ),
                ContextCompat.getColor(requireContext(), R.color.md_grey_100)
            )
        if (drawable != null) {
            divider.setDrawable(drawable)
            rv.addItemDecoration(divider)
        }

        val overlay =
            v.findViewById<View>(R.id.spinner_drop_down_popup__overlay)
        val itemsContainer =
            v.findViewById<View>(R.id.spinner_drop_down_popup__itemsContainer)

        // Pivot at the top so the list grows downward from 0 to full height.
        itemsContainer.pivotY = 0f
        itemsContainer.scaleY = 0f
        itemsContainer.animate().scaleY(1f).setDuration(150).start()
        mPopupWindow = FullSizePopupSpinner.SpinnerPopupWindow(v, overlay, itemsContainer)
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val clicked = AtomicBoolean(false)
        // On Lollipop and above the pre-Lollipop shadow view is removed and the list gets a white
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.findViewById<View>(R.id.spinner_drop_down_popup__preLollipopShadow).visibility = View.GONE
            rv.setBackgroundColor(Color.WHITE)
        }
        val adapter = SessionFilterAdapter(
            requireContext(),
            OnRecyclerViewClickListener { item: Any?, parentView: ViewGroup?, view: View?, position: Int ->
                clicked.set(true)
                searchEditText?.text?.clear()
                mPopupWindow?.dismiss()
                setSelectedItemPosition(position)
            })
        adapter.addItems(categoryList)
        rv.adapter = adapter
        overlay.setOnClickListener { _: View? -> mPopupWindow?.dismiss() }
        overlay.alpha = 0f
        overlay.animate().alpha(1f).setDuration(150).start()
        mPopupWindow?.setOnDismissListener(PopupWindow.OnDismissListener {
        })
        // Style 0 turns off the window animation, so only the scale and alpha view animations
        // play.
        mPopupWindow?.animationStyle = 0
        PopupWindowCompat.showAsDropDown(mPopupWindow!!, view, 0, 0, Gravity.TOP)
    }

    /**
     * Always stores the index, but only fetches and relabels when it is inside categoryList. For
     * example, with 4 categories, index 5 is stored and nothing is fetched.
     */
    private fun setSelectedItemPosition(selectionPosition: Int) {
        mSelectedItemPosition = selectionPosition
        var sessionFilterDetail: SessionFilterDetail? = null
        sessionFilterDetail = if (selectionPosition >= 0 && selectionPosition < categoryList.size) {
            categoryList[mSelectedItemPosition]
        } else {
            null
        }
        if (sessionFilterDetail != null) {
            presenter?.fetchLectureList(
                sortById,
                sessionFilterDetail,
                false
            )
            onBindFilterText(sessionFilterDetail)
        }
    }

    /**
     * Arrows use INVISIBLE rather than GONE so the label keeps its place. With a single category,
     * index 0 hides both arrows.
     */
    private fun onBindFilterText(sessionFilterDetail: SessionFilterDetail?) {
        btnPrev.visibility = if (mSelectedItemPosition == 0) View.INVISIBLE else View.VISIBLE
        btnNext.visibility =
            if (mSelectedItemPosition == categoryList.size - 1) View.INVISIBLE else View.VISIBLE
        if (sessionFilterDetail != null) {
            textFilter.setText(sessionFilterDetail.name, TextView.BufferType.SPANNABLE)
            val ds: TextPaint = TextPaint(Paint())
            ds.baselineShift = 10
            val underlineSpan: UnderlineSpan = UnderlineSpan()
            underlineSpan.updateDrawState(ds)
            // The cast to Spannable holds because the text was set with BufferType.SPANNABLE. The
            // underline covers the whole name and is skipped for an empty name.
            if (!TextUtils.isEmpty(sessionFilterDetail.name)) (textFilter.text as Spannable).setSpan(
                underlineSpan,
                0,
                sessionFilterDetail.name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Remembered so the reload broadcast can refetch the same category.
            this.sessionFilterDetail = sessionFilterDetail
        }
    }

    /**
     * Expands the app bar and scrolls to the top before asking for categories. forceRefresh is
     * true only from the refresh menu item and Clear all.
     */
    private fun fetchSessionList(forceRefresh: Boolean) {
        // view!! requires the fragment's view to exist when this is called.
        view!!.findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
        recyclerView.scrollToPosition(0)
        presenter?.fetchCategoryList(sortById, forceRefresh)
    }

    /**
     * Chooses which category to show once the presenter delivers the list. A location or track
     * sort with a positive id selects the index of that id; otherwise index 0 is used. After
     * recreation the saved index wins. An empty list resets the index to 0, pushes an empty
     * session list for the four known sort types and shows the empty state.
     */
    override fun updateCategoryList(
        sortByTypeId: Int,
        categoryList: MutableList<SessionFilterDetail>
    ) {
        val activity: BaseActivity? = baseActivity
        if (activity != null) {
            // Asks the presenter whether tracks exist for the selected edition; the answer comes
            // back through onTrackMenuItemValidate.
            presenter?.isTrackAvailable(activity.selectedAppEditionId)
        }

        Log.d("CategoryList1", categoryList.size.toString())
        this.categoryList.clear()
        this.categoryList = categoryList

        Log.d("CategoryList2", categoryList.size.toString())

        for (sessionFilterDetail in categoryList)
            Log.d("DataCount", sessionFilterDetail.dataCount.toString())
        if (categoryList.isNotEmpty()) {
            val selectedPosition: Int
            selectedPosition = if (sortByTypeId == R.id.sort_by_location && locationId > 0)
                findSelectionById(locationId)
            else if (sortByTypeId == R.id.sort_by_track && this.trackId > 0) {
                findSelectionById(trackId)
            } else
                0

            //if there is some previous selected position
            if (!fromSavedState)
                mSelectedItemPosition = selectedPosition

            setSelectedItemPosition(mSelectedItemPosition)
        } else {
            mSelectedItemPosition = 0
            when (sortByTypeId) {
                R.id.sort_by_location, R.id.sort_by_date, R.id.sort_by_course, R.id.sort_by_track -> updateSessionList(
                    trackId,
                    sortByTypeId,
                    RealmList()
                )
            }
            sessionEmptyVisibility(true)
        }
    }


    /**
     * Linear scan for the category with the given id. It returns 0 both for id 0 and when no match
     * is found. For example, ids [4, 7, 9] give 1 for id 7 and 0 for id 5.
     */
    private fun findSelectionById(id: Int): Int {
        if (id == 0) {
            return 0
        }
        val max = categoryList.size - 1
        var i = 0
        if (i <= max) {
            do {
                val category = categoryList.get(i)
                if (id == category.id)
                    return i
                i++
            } while (i <= max)
        }
        return 0
    }

    /**
     * presenter calls this callback with lectures for a list. We populate it to relevant adapter
     */
    override fun updateLectureList(
        sortByTypeId: Int,
        lectureDetails: RealmList<RMLecture>
    ) {
        // Adapter work runs on the RecyclerView's queue. The adapter is swapped only if a
        // different type is attached, so repeated updates keep the same adapter instance.
        recyclerView.post {
            mLectureListAdapter?.setSortBy(sortByTypeId)
            if (recyclerView.adapter !is LectureListAdapter) recyclerView.adapter = mLectureListAdapter

            mLectureListAdapter?.addItems(lectureDetails)

            // After recreation the saved scroll state is applied once, 50ms after the items are
            // added, so the restored position has rows to land on.
            if (fromSavedState) {
                if (!positionRestored) {
                    recyclerView.postDelayed({
                        positionRestored = true
                        recyclerView.layoutManager?.onRestoreInstanceState(mListState)
                    }, 50)
                }
            }
        }
        // The subtitle is updated right away, outside the posted block.
        updateFilterLabel()
        Log.d("LecturesList", lectureDetails.size.toString())
    }

    /**
     * presenter calls this callback with sessions for a list. We populate it to relevant adapter
     */
    override fun updateSessionList(
        trackId: Int,
        sortByTypeId: Int,
        sessionDetails: RealmList<RMSession>
    ) {
        Log.d("TrackId", trackId.toString())
        // Same flow as updateLectureList, but the track id is passed to the adapter and any active
        // search text is applied again after the new rows are added.
        recyclerView.post {
            mSessionListAdapter?.setSortBy(sortByTypeId)
            mSessionListAdapter?.setTrackId(trackId)
            if (recyclerView.adapter !is SessionListAdapter) recyclerView.adapter = mSessionListAdapter

            if (mSessionListAdapter != null) {
                mSessionListAdapter!!.addItems(sessionDetails)
            }
            if (filterText != null) {
                performFilter(filterText!!)
            }

            if (fromSavedState) {
                if (!positionRestored) {
                    recyclerView.postDelayed({
                        positionRestored = true
                        recyclerView.layoutManager?.onRestoreInstanceState(mListState)
                    }, 50)
                }
            }
        }
        updateFilterLabel()
        Log.d("SessionsList", sessionDetails.size.toString())
    }

    /**
     * Sets the subtitle from the filter model whose sortById matches. single throws if none or
     * several match, so sortById must always be one of this edition's filter ids.
     */
    private fun updateFilterLabel() {
        val floatingArray = FilterData.sessionsFilterArray(requireContext(), editionID)
        val filterModel = floatingArray.single { it.sortById == sortById }
        view?.findViewById<AppCompatTextView>(R.id.toolbar_subtitle)?.text = filterModel.label
    }

    /**
     * The filter menu item is disabled while a refresh is running.
     */
    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        sortItem?.isEnabled = !refreshing
    }

    override fun dropDownEnabled(enabled: Boolean) {
        filterLayout.isEnabled = enabled
        textFilter.isEnabled = enabled
        btnNext.isEnabled = enabled
        btnPrev.isEnabled = enabled
    }

    /**
     * Also enables or disables the arrows, even though it only hides the filter bar.
     */
    override fun filterVisibility(visibility: Boolean) {
        btnNext.isEnabled = visibility
        btnPrev.isEnabled = visibility
        filterLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Both adapters are emptied and the subtitle refreshed whichever value is passed; only the
     * empty view's visibility depends on it.
     */
    override fun sessionEmptyVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE

        emptyLayout.fillVectorColors(R.drawable.ic_no_sessions, mPrimaryColor)
        mSessionListAdapter?.removeAll()
        mLectureListAdapter?.removeAll()
        updateFilterLabel()
    }

    /**
     * The filter item uses a custom action view, so its clicks go through this listener to the
     * bottom sheet rather than through onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(
        menu: Menu,
        menuInflater: MenuInflater
    ) {
        menuInflater.inflate(R.menu.menu_session_list, menu)
        sortItem = menu.findItem(R.id.item_filter)

        val menuFilter = sortItem?.actionView as ConstraintLayout
        badgeFilter = menuFilter.findViewById(R.id.badge)

        if (filterApplied && FilterData.selectedPositions.size > 0) {
            badgeFilter.visibility = View.VISIBLE
        } else {
            badgeFilter.visibility = View.INVISIBLE
        }

        menuFilter.setOnClickListener {
            showFiltersBottomDialog()
        }
    }

    /**
     * Refresh forces a reload. The four sort items check themselves, become the new sortById and
     * refetch without forcing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_refresh -> {
                fetchSessionList(true)
                return true
            }
            R.id.sort_by_location, R.id.sort_by_date, R.id.sort_by_course, R.id.sort_by_track -> {
                item.isChecked = true
                sortById = item.itemId
                fetchSessionList(false)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the swipe-to-refresh tutorial until Got it sets the preference flag. A binding failure
     * is printed and the view is still added.
     */
    private fun initShowCaseView() {
        if (getAppPreferenceManager().isSessionTutorialShown) {
            return
        }
        showCaseView.removeAllViews()
        val decorView = baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = decorView.inflate(R.layout.layout_show_case, showCaseView, false)
        if (view != null) {
            try {
                var textView = view.findViewById<TextView>(com.dalnobex.derma032019.R.id.text_title)
                textView.setText(R.string.refresh_and_navigate)
                textView = view.findViewById(com.dalnobex.derma032019.R.id.text_sub_title)
                textView.setText(R.string.swipe_down_refresh)
                val btnGotIt = view.findViewById<AppCompatButton>(R.id.btn_got_it)

                ViewCompat.setBackgroundTintList(
                    btnGotIt,
                    ColorStateList.valueOf(mActionColor)
                )
                btnGotIt.setOnClickListener {
                    getAppPreferenceManager().isSessionTutorialShown = true
                    showCaseView.removeAllViews()
                    showCaseView.visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        showCaseView.addView(view)
    }

    /**
     * When the lecture screen returns OK for REQ_LECTURE_CODE, the lecture rows inside the session
     * adapter are redrawn.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LECTURE_CODE) {
            val lectureListAdapter = mSessionListAdapter?.lectureListAdapter
            lectureListAdapter?.notifyDataSetChanged()
        }
        Log.d("SortBy", sortById.toString())
    }

    /**
     * Builds a sync call from the current colour, token, edition and registration number and
     * starts it.
     */
    private fun createSyncApiCall() {
        val callAndParseSyncApi = CallAndParseSyncApi(
            requireActivity(),
            mPrimaryColor,
            appToken,
            editionID,
            registrationNumber
        )
        callAndParseSyncApi.callSyncWebApi(false, null, true, false)
    }

    /**
     * The receiver is live only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        registerReceiver()
    }

    override fun onStop() {
        super.onStop()
        unRegisterReceiver()
    }

    /**
     * receiver
     */
    private var bReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles only SaveDataService.TAG broadcasts. isShow is checked first, so an intent
        // carrying both extras is treated only as a progress update. Any reload extra, true or
        // false, stops the refresh spinner and refetches lectures for the last bound category.
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (intent.action.equals(SaveDataService.TAG)) {
                if (intent.hasExtra("isShow")) {
                    val isShow = intent.getBooleanExtra("isShow", false)
                    if (!isShow)
                        SyncLoader.hideSyncProgress(requireActivity() as Activity, false)
                } else if (intent.hasExtra("reload")) {
                    Log.d(
                        "Reload",
                        intent.getBooleanExtra("reload", false)
                            .toString()
                    )
                    swipeRefreshLayout.isRefreshing = false
                    presenter?.fetchLectureList(sortById, sessionFilterDetail, false)
                }
            }
        }
    }

    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(requireContext())
        val intentFilter = IntentFilter()
        intentFilter.addAction(SaveDataService.TAG)
        bManager!!.registerReceiver(bReceiver, intentFilter)
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * printed here.
     */
    private fun unRegisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(bReceiver)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
    }

    /**
     * launches filter bottom sheet dialog
     */
    private fun showFiltersBottomDialog() {
        // The dialog opens with the last picked index preselected.
        FilterData.selectedPosition = selectedFilterIndex

        val showDialog = FilterBottomDialog(mPrimaryColor, requireContext())
        showDialog.showDialog()
        prepareFilterAdapter(showDialog, showDialog.filtersRecyclerView, showDialog.txtClearAll)

    }

    /**
     * fills the filter list of the dialog, grouped in sections when the filter list has any
     */
    private fun prepareFilterAdapter(
        dialog: BottomSheetDialog,
        filtersRV: RecyclerView,
        txtClearAll: AppCompatTextView
    ) {
        // Uses the same filter array as updateFilterLabel, so the picked model's sortById always
        // has a matching label.
        val floatingArray = FilterData.sessionsFilterArray(requireContext(), editionID)

        //create section list
        val sections = FilterData.getFilterForCustomList(floatingArray)
        val filterAdapter = FilterListAdapter(requireContext())
        val sectionAdapter = FilterSectionAdapter(requireContext(), filterAdapter)
        // A pick switches sortById and resets the search and the saved-state mode. It refetches
        // right away, updates the set of selected positions and the badge, and then closes the
        // dialog.
        filterAdapter.setRecyclerClickListener { item, parentView, view, position ->
            if (item is FilterModel) {
                val model = item
                sortById = model.sortById
                this.sortById = model.sortById
                Log.d("PrepareFilter", this.sortById.toString() + "--2131362836")
                filterApplied = true
                // Cleared so updateCategoryList picks the default category for the new sort
                // instead of the restored index.
                fromSavedState = false
                filterText = null
                searchEditText?.text?.clear()
                fetchSessionList(false)
                if (model.isSelected) {
                    FilterData.selectedPositions.add(position)
                    selectedFilterIndex = position
                } else {
                    FilterData.selectedPositions.remove(position)
                }
                // A previousPosition of -1 means the adapter has no selection, so the badge stays
                // hidden even if positions were recorded.
                if (filterAdapter.previousPosition == -1) {
                    badgeFilter.visibility = View.INVISIBLE
                } else {
                    if (FilterData.selectedPositions.size > 0) {
                        badgeFilter.visibility = View.VISIBLE
                    } else {
                        badgeFilter.visibility = View.INVISIBLE
                    }
                }

                dialog.dismiss()
            }
        }
        ControlUtil.getInstance().setUpLinearRecyclerView(
            filtersRV,
            RecyclerView.VERTICAL,
            false,
            true
        )
        // If sections exist, the sectioned adapter wraps the list; otherwise the flat list adapter
        // is attached directly.
        val isEnableList = sections.size() > 0
        sectionAdapter.enableSectionListener(isEnableList)
        filterAdapter.setPrimaryColor(mPrimaryColor)
        if (isEnableList) {
            sectionAdapter.addItems(sections, floatingArray)
            filtersRV.adapter = sectionAdapter
        } else {
            filterAdapter.addItems(floatingArray)
            filtersRV.adapter = filterAdapter
        }
        filterAdapter.selectItem(FilterData.selectedPosition)

        // Clear all unselects every model, hides the badge and returns to the course sort with a
        // forced refresh. The dialog stays open.
        txtClearAll.setOnClickListener {
            FilterData.selectedPositions.clear()
            val items = filterAdapter.items
            var index = 0
            for (model in items) {
                (model as FilterModel).isSelected = false
                index++
            }
            filterAdapter.notifyDataSetChanged()
            filterAdapter.previousPosition = -1
            badgeFilter.visibility = View.INVISIBLE
            FilterData.selectedPosition = 0
            filterAdapter.selectItem(FilterData.selectedPosition)
            filterApplied = false
            filterText = null
            searchEditText?.text?.clear()
            sortById = R.id.sort_by_course

            fetchSessionList(true)
        }
    }

    /**
     * Saves everything restorePreviousStates reads back; appBarState must be set by now because of
     * the !!.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val isBottomBarVisible = bottomBarVisibilityState
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, isBottomBarVisible)
        outState.putBoolean(AppConstants.FILTER_APPLIED, filterApplied)
        outState.putInt(AppConstants.APP_BAR_STATE, appBarState!!.value)
        outState.putInt(AppConstants.APPLIED_FILTER, sortById)
        outState.putInt(AppConstants.APPLIED_FILTER_POSITION, FilterData.selectedPosition)
        // The search text is saved so that filterText, and with it the session filter, comes back
        // after recreation.
        outState.putString(
            AppConstants.FILTER_TEXT,
            searchEditText?.text.toString()
        )
        outState.putInt(AppConstants.SORTING_POSITION, mSelectedItemPosition)
        scrollStateHolder?.onSaveInstanceState(outState)
        saveScrollPositions(outState)
        Log.d("Session", "Saved$mSelectedItemPosition")
    }

    /**
     * Runs after onViewCreated, so the same restore happens a second time with the same bundle.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            restorePreviousStates(savedInstanceState)
        }
    }

    /**
     * Puts saved values back into fields. The saved filter index is also added to
     * FilterData.selectedPositions so the badge logic sees it.
     */
    private fun restorePreviousStates(savedInstanceState: Bundle) {
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        filterApplied = savedInstanceState.getBoolean(AppConstants.FILTER_APPLIED)
        isAppBarExpanded = savedInstanceState.getInt(AppConstants.APP_BAR_STATE)
        filterText = savedInstanceState.getString(AppConstants.FILTER_TEXT)
        sortById = savedInstanceState.getInt(AppConstants.APPLIED_FILTER)
        filterPosition = savedInstanceState.getInt(AppConstants.SORTING_POSITION)
        FilterData.selectedPosition = savedInstanceState.getInt(AppConstants.APPLIED_FILTER_POSITION)
        FilterData.selectedPositions.add(FilterData.selectedPosition)
        if (isAppBarExpanded == 1) {
            appBarLayout?.setExpanded(false)
        }
        mSelectedItemPosition = filterPosition
        selectedFilterIndex = FilterData.selectedPosition
        restore(savedInstanceState)
    }

    /**
     * Pull-to-refresh is allowed only at offset 0, where the app bar is fully expanded.
     */
    override fun onOffsetChanged(
        appBarLayout: AppBarLayout,
        verticalOffset: Int
    ) {
        swipeRefreshLayout.isEnabled = verticalOffset == 0
    }

    override fun onPause() {
        super.onPause()
        appBarLayout?.removeOnOffsetChangedListener(this)
    }

    /**
     * Tapping the agenda icon sends guests to a login prompt, adds or removes the lecture when
     * online, and shows a toast when offline. Any other tap opens the lecture detail fragment.
     * Items that are not RMLecture are ignored.
     */
    private val onItemLectureClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            override fun onItemViewClick(
                item: Any?,
                parentView: ViewGroup?,
                view: View,
                position: Int
            ) {
                if (item !is RMLecture) return
                val lecture = item
                val lectureTitle = lecture.name
                val lectureId = lecture.id
                if (view.id == com.dalnobex.derma032019.R.id.img_agenda) {
                    if (editionPreferences!!.isGuestUser) {
                        val alertDialog = AlertDialog.Builder(
                            requireContext(),
                            R.style.AlertDialogTheme
                        )
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { dialog: DialogInterface?, which: Int ->
                                LoginActivity.navigate(
                                    requireActivity()
                                )
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                        alertDialog.setCancelable(false)
                        alertDialog.setCanceledOnTouchOutside(false)
                        alertDialog.show()
                    } else if (isNetworkConnected) {
                        Log.d("SessionListActivityId", lecture.id.toString())
                        Log.d("SessionListActivityName", lecture.name)
                        // status 1: already in the agenda, so ask before removing (3); otherwise add (1)
                        if (lecture.agenda?.status == 1) {
                            val alertDialog = AlertDialog.Builder(
                                requireContext(),
                                R.style.AlertDialogTheme_Remove
                            )
                                .setTitle(R.string.confirmation)
                                .setMessage(R.string.update_agenda_confirmation)
                                .setPositiveButton(R.string.remove) { dialog: DialogInterface?, i: Int ->
                                    if (lecture.agenda?.canBeRemoved != 0) {
                                        presenter?.updateAgenda(
                                            editionID, lecture,
                                            3, position
                                        )
                                    }
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                            alertDialog.setCancelable(false)
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        } else {
                            presenter?.updateAgenda(
                                editionID, lecture,
                                1, position
                            )
                        }
                    } else {
                        showToastMessage(R.string.no_internet)
                    }
                } else {
                    (activity as HomePageActivity?)!!.showFragment(
                        LectureDetailActivity.newInstance(
                            lectureId,
                            lectureTitle,
                            position
                        )
                    )
                }
            }
        }
    private var mGestureDetector: GestureDetector? = null

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
    }
    var addDelay = true

    /**
     * Hides the keyboard, then opens the session detail fragment in HomePageActivity. Items that
     * are not RMSession are ignored.
     */
    private val onItemSessionClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            override fun onItemViewClick(
                item: Any?,
                parentView: ViewGroup?,
                view: View,
                position: Int
            ) {
                KeyboardUtils.hideSoftInput(requireActivity(), searchEditText)

                if (item !is RMSession) return
                val session = item
                val sessionId = session.id
                val sessionTitle = session.name
                val fragment = SessionDetailActivity.newInstance(sessionId, sessionTitle)
                (activity as HomePageActivity?)!!.showFragment(fragment)
            }
        }

    /**
     * Also refreshes mListState, so an in-memory restore uses the latest position.
     */
    private fun saveScrollPositions(outState: Bundle) {
        mListState = recyclerView.layoutManager?.onSaveInstanceState()
        outState.putParcelable(KEY_RECYCLER_STATE, mListState)
    }

    private fun restore(outState: Bundle) {
        mListState = outState.getParcelable(KEY_RECYCLER_STATE)
    }

    //for search
    private fun searchViewEditText() {
        if (searchEditText != null) {
            val formatString = getString(R.string.search_text)
            val format = String.format(
                formatString, view?.findViewById<AppCompatTextView>(R.id.toolbar_title)?.text
                    ?: getString(R.string.search_sessions_label)
            )
            searchEditText!!.hint = format
        }
        if (searchEditText != null)
            // Every text change becomes the new filterText and is applied at once.
            searchEditText?.afterTextChanged { s: String -> filterText = s; performFilter(s) }
    }

    /**
     * Only the adapter currently attached is filtered, with the text lowercased in the English
     * locale. The lecture branch trims characters up to space, while the session branch uses
     * trim().
     */
    private fun performFilter(s: String) {
        if (recyclerView.adapter is LectureListAdapter) {
            if (mLectureListAdapter != null) mLectureListAdapter!!.filter(
                s.toLowerCase(
                    Locale.ENGLISH
                ).trim { it <= ' ' }
            )
        } else if (recyclerView.adapter is SessionListAdapter) {
            if (mSessionListAdapter != null) mSessionListAdapter!!.filter(
                s.toLowerCase(
                    Locale.ENGLISH
                ).trim()
            )
        }
    }

    companion object {
        private const val TAG = "SessionListActivity"
        /**
         * Request code checked in onActivityResult before the nested lecture rows are redrawn.
         */
        const val REQ_LECTURE_CODE = 10

        const val SESSION_LOCATION_ID = "session_location_id"

        /**
         * Stores title and DELAY, the two argument keys onViewCreated reads.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            addDelay: Boolean = true
        ): SessionListActivity {
            val args = Bundle()
            val fragment = SessionListActivity()
            args.putString("title", title)
            args.putBoolean("DELAY", addDelay)
            fragment.arguments = args
            return fragment
        }
    }
}
