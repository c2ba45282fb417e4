/*
 * Shows the signed-in user's profile on a screen with up to four tabs: personal rows, organization
 * rows, product interests and B2B matchmaking criteria. onCreate wires the tabs and handleIntent
 * builds the adapters and attaches the presenter. The theme callback then colors the views, loads
 * the cached profile from preferences and asks the presenter for profile rows. The presenter
 * answers through the contract callbacks, and each tab switch re-slices the last row list instead
 * of fetching again. Booth availability and meet-now details are shared through preference keys:
 * the status update writes them and handleMeetNowVisibility reads them back to drive the status
 * switch and the join-meeting button.
 */
package com.dalnobex.event.ui.profile

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.dalnobex.event.R
import com.dalnobex.event.custom.fab.FloatingSquareTextButton
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.dao.model.profile.UpdateBoothStatus
import com.dalnobex.event.databinding.UpdateStatusAlertDialogBinding
import com.dalnobex.event.helper.multiselect.MultiSelectDialogFragment
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.ui.b2b.onboarding.fragments.step1.ParentAdapter
import com.dalnobex.event.ui.base.BaseAnimationActivity
import com.dalnobex.event.ui.profile.dialog.EditInterestDialogFragment
import com.dalnobex.event.ui.profile.edit.EditProfileActivity
import com.dalnobex.event.utils.DividerItemDecoration
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.applyColor
import com.dalnobex.event.utils.disable
import com.dalnobex.event.utils.enable
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.getActionbarHeight
import com.dalnobex.event.utils.getTrimedText
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.isNotZero
import com.dalnobex.event.utils.isValidServerId
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.toggleVisibilityMultiple
import kotlinx.android.synthetic.main.activity_profile_v2.*

class ProfileDetailActivity : BaseAnimationActivity(), ProfileDetailContract.View,
        MultiSelectDialogFragment.MultiSelectDialogListener<ProductCategoryDetail>,
        OnRecyclerViewClickListener {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var rvInterest: RecyclerView
    private lateinit var rvMatchmaking: RecyclerView
    private lateinit var layoutProdInterest: ViewGroup
    private lateinit var mTabs: TabLayout
    private lateinit var layoutHeader: ViewGroup
    private lateinit var fabEditProfile: FloatingSquareTextButton
    private lateinit var fabMeetNow: FloatingSquareTextButton
    // Created once in handleIntent and reused on later intents; attached again on every onResume
    // and told to release in onDestroy.
    private var presenter: ProfileDetailContract.Presenter? = null
    // Filled from the "user_registration_data" preference, not from the presenter's argument, so
    // the header and initials show the cached record.
    private var profileDetail: ProfileDetail? = null
    private var personalInfoTab: TabLayout.Tab? = null
    private var organizationInfoTab: TabLayout.Tab? = null
    private var interestedProductCategoriesTab: TabLayout.Tab? = null
    private var matchMakingTab: TabLayout.Tab? = null
    private var userProductCategoryAdapter: ViewProductCategoryAdapter? = null
    private var adapter: ProfileRowAdapter? = null
    // Last row list from the presenter; kept so that tab switches can redraw without a new
    // request.
    private var profileRowList: List<ProfileRowDetail>? = null
    // Position of the selected tab: 0 personal, 1 organization, 2 interests, anything else
    // matchmaking.
    private var selectedTabIndex: Int = 0
    // This and the next three fields mirror the meet-now preference keys and are refreshed by
    // every handleMeetNowVisibility call.
    var boothAvailability: Int = 0
    var canGoOnline: Int = 0
    var meetingId: Int = 0
    var zoomUrl: String = ""
    // Matchmaking groups shown by parentAdapter; updateMatchmakingUi reorders this list in place.
    var parentData: MutableList<MatchMaking> = mutableListOf()
    private var parentAdapter: ParentAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_v2)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        recyclerView = findViewById(R.id.recycler_view)
        rvInterest = findViewById(R.id.rv_interest)
        rvMatchmaking = findViewById(R.id.match_making_recycler_view)
        layoutProdInterest = findViewById(R.id.layout_prod_interest)
        layoutHeader = findViewById(R.id.layout_header)
        mTabs = findViewById(R.id.tabs)
        // All four tab handles are taken before any removal, so indices 0 to 3 still match the
        // layout order here.
        personalInfoTab = mTabs.getTabAt(0)
        organizationInfoTab = mTabs.getTabAt(1)
        interestedProductCategoriesTab = mTabs.getTabAt(2)
        matchMakingTab = mTabs.getTabAt(3)
        personalInfoTab?.select()
        val b2bProfileStatus = easyPreference.getInt("b2bProfileStatus", 0)
        // Matchmaking tab stays only for B2B users with an allowed profile status
        if (isB2BAccessAllowed()) {
            mTabs.tabMode = TabLayout.MODE_AUTO
            if (!b2bProfileStatus.isAllowed()) {
                matchMakingTab?.let { mTabs.removeTab(it) }
            }
        } else {
            if (!b2bProfileStatus.isAllowed() || matchMakingTab != null)
                mTabs.removeTab(matchMakingTab!!)
        }
        // Starts in the tab 0 arrangement, the same visibility pair that populateProfileData uses
        // for the personal tab.
        toggleVisibilityMultiple(arrayOf<View>(layoutProdInterest, rvMatchmaking), arrayOf<View>(recyclerView))
        prepareProfileTabs()
        findViewById<AppCompatImageButton>(R.id.img_add_interest)
                .setOnClickListener { onAddInterestClick() }
        fabEditProfile = findViewById(R.id.fab_edit_profile)
        fabMeetNow = findViewById(R.id.fab_meet_now)
        fabEditProfile.show()
        fabEditProfile.enable()
        fabEditProfile.setOnClickListener { navigateTo(EditProfileActivity::class.java, 100) }
        // Runs last because it needs the edit button and tabs found above.
        handleIntent()

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleIntent and later getIntent calls see the new
        // one.
        setIntent(intent)
        handleIntent()
    }

    // Runs on create and on every new intent, so the adapters are rebuilt each time and the
    // presenter is created only when absent.
    private fun handleIntent() {
        if (!isLoggedIn) {
            finish()
            return
        }
        val layoutManager = LinearLayoutManager(this@ProfileDetailActivity)
        with(recyclerView) {
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            setNestedScrollingEnabled(false)
            // Stores the new adapter in the activity field first; the next line then gives that
            // same instance to the RecyclerView, whose own adapter property is the plain name
            // inside this block.
            this@ProfileDetailActivity.adapter = ProfileRowAdapter(this@ProfileDetailActivity, this@ProfileDetailActivity)
            adapter = this@ProfileDetailActivity.adapter
            setDivider(layoutManager, this)
        }

        with(rvInterest) {
            userProductCategoryAdapter = ViewProductCategoryAdapter(this@ProfileDetailActivity, this@ProfileDetailActivity)
            adapter = userProductCategoryAdapter
            // Reuses the row list's layout manager only to read its orientation, so rvInterest
            // gets a matching divider without sharing the manager itself.
            setDivider(layoutManager, this)
        }


        if (presenter == null) presenter = ProfileDetailPresenter(this)
        presenter?.onViewAttached(this)

        //  Initiate edition so that we can know the app theme

        getAppEditionDetail()

    }

    // Tints the shared divider drawable with the icon background color; if the drawable comes back
    // null, the decoration keeps its own default drawable.
    private fun setDivider(layoutManager: LinearLayoutManager, recyclerView: RecyclerView) {
        val mDividerItemDecoration = DividerItemDecoration(this@ProfileDetailActivity, layoutManager.orientation)

        val dividerDrawable = DrawableUtil.applyDrawableColor(ContextCompat.getDrawable(this@ProfileDetailActivity, R.drawable.simple_divider_line), ContextCompat.getColor(this@ProfileDetailActivity, R.color.icon_bg_color))

        dividerDrawable?.let { mDividerItemDecoration.setDrawable(it) }

        recyclerView.addItemDecoration(mDividerItemDecoration)

    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)

        // Everything in this method needs mPrimaryColor, so it runs after super has applied the
        // edition theme.
        createThemedToolbar(toolbar, toolbar_title, getString(R.string.profile), true, mPrimaryColor)

        (toolbar_title.layoutParams as ConstraintLayout.LayoutParams).apply{

            // Offsets the title by one action bar height on the start side, the right margin in
            // RTL and the left otherwise.
            if(isRtl())this.setMargins(0,0, getActionbarHeight(),0) else this.setMargins(getActionbarHeight(),0,0,0)

            toolbar_title.layoutParams = this
        }

        // Built here rather than in handleIntent because ParentAdapter takes the primary color as
        // an argument.
        createMatchMakingAdapter()


        fabEditProfile.setAndRemoveColor(mPrimaryColor)

        fabEditProfile.visibility = View.VISIBLE

        // A checked switch gets the primary color thumb and an unchecked one gets light grey;
        // showUpdateStatusDialog builds the same state list.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        val thumbColors = intArrayOf(mPrimaryColor, ContextCompat.getColor(this, R.color.md_grey_200))
        val csl = ColorStateList(states, thumbColors)
        switch_status?.thumbTintList = csl

        mTabs.setSelectedTabIndicatorColor(mPrimaryColor)
        mTabs.setTabTextColors(ContextCompat.getColor(this, R.color.text_color_dark),mPrimaryColor)

        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        layoutHeader.setBackgroundColor(mPrimaryColor)
        userProductCategoryAdapter?.primaryColor = mPrimaryColor
        setLoginDetail(RealmSingleton.selectRecordAsJavaModel<RMRegistration>(RMRegistration::class.java, "registrationId", registrationNumber))
        // The cached registration record feeds the name and designation lines below.
        profileDetail = easyPreference.getObject("user_registration_data", ProfileDetail::class.java)
        topView.setBackgroundColor(mPrimaryColor)

        // Joins salutation, first name and last name with single spaces.
        txtFullName.text = String.format("%s %s %s", profileDetail?.salutation?.salutation, profileDetail?.firstName, profileDetail?.lastName)
        txtDesignation.text = profileDetail?.jobTitle?.name ?: ""


        // Pull to refresh reruns the same fetch as the first load.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchProfileRowDetail()
        }

        // Sets up the switch and meeting button from stored preferences before the network answer
        // arrives.
        handleMeetNowVisibility()

        presenter?.fetchProfileRowDetail()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)

        // "profile_reload" stays true until onBindProfileRowDetail clears it, so a return to this
        // screen fetches again only when the flag was set.
        if (easyPreference.getBoolean("profile_reload", false)) {
            presenter?.fetchProfileRowDetail()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    /** Opens the interest picker with the current selection */
    private fun onAddInterestClick() {
        // Any failure while creating or showing the picker is caught and reported as a toast, so
        // the screen stays open.
        try {
            val fragment = EditInterestDialogFragment.newInstance()
            // Passes the adapter's checked list so that the picker opens with the current
            // interests ticked.
            fragment.appendSelectedInterest(userProductCategoryAdapter?.getCheckedList())
            fragment.show(supportFragmentManager, "interest")
        } catch (e: Exception) {
            e.printStackTrace()
            showToastMessage(e.message)
        }
    }

    override fun onMultiSelectResponse(dialog: Dialog, viewId: Int, interestDetails: List<ProductCategoryDetail>) {
        // Replaces the whole list with the picked set before saving it through the presenter, so
        // the screen shows the new choice at once.
        userProductCategoryAdapter!!.removeAll()
        userProductCategoryAdapter!!.addItems(interestDetails)
        presenter?.saveInterests(interestDetails)
    }


    override fun onBindProfileRowDetail(profileDetail: ProfileDetail, profileRowList: List<ProfileRowDetail>) {
        // The listener is set on every bind, so a refresh installs it again.
        switch_status?.addSingleClickListener {
            // Inverts the state the tap produced, so the switch goes on showing the stored status;
            // the dialog's answer, through callStatusUpdateApi, is what changes it.
            switch_status.isChecked = !switch_status.isChecked
            showUpdateStatusDialog(boothAvailability.isAllowed())
        }
        this.profileRowList = profileRowList
        // The cached profile is reread only when a reload was asked for; otherwise the copy loaded
        // in onApplyTheme stays.
        if (easyPreference.getBoolean("profile_reload", false)) {
            this.profileDetail = easyPreference.getObject("user_registration_data", ProfileDetail::class.java)
        }
        handleMeetNowVisibility()
        if (!isB2BAccessAllowed()) {
            imgProfilePicture?.gone()
            text_initials?.show()
            // Initials are the first letter of each name, so "Ann" and "Lee" give "AL".
            val textCharOne = this.profileDetail?.firstName?.get(0)
            val textCharSecond = this.profileDetail?.lastName?.get(0)
            val initialsName = "$textCharOne$textCharSecond"
            val drawable = text_initials.background
            // Tints the initials background with the action color through the drawable's
            // text_bg_color layer.
            drawable.applyColor(R.id.text_bg_color, mActionColor)
            text_initials.text = initialsName
        } else {
            imgProfilePicture?.show()
            text_initials?.gone()
            Log.d("ProfileDetail", "onBindProfileRowDetail: ${this.profileDetail?.b2bProfileImage}")
            // B2B users see a profile picture, with a placeholder while it loads or when the load
            // fails.
            this.profileDetail?.let {
                Glide.with(this)
                        .asBitmap()
                        .load(it.b2bProfileImage)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.profile_place_holder)
                        )
                        .into(imgProfilePicture)
            }
        }
        populateProfileData(profileRowList)
        // Clears the reload flag after the rows are shown, so onResume will not fetch again until
        // some other screen sets it.
        easyPreference.addBoolean("profile_reload", false).save()
        Log.d("ProfileList", profileRowList.size.toString())
        // Waits 500 ms before showing the tutorial, giving the edit button time to be laid out.
        Handler().postDelayed(Runnable { initToolTip() }, 500)
    }

    private fun populateProfileData(profileRowList: List<ProfileRowDetail>?) {
        // Nothing is drawn before the first presenter answer, because the row list is still null.
        if (profileRowList == null) return

        when (selectedTabIndex) {
            0 -> {
                toggleVisibilityMultiple(arrayOf<View>(layoutProdInterest, rvMatchmaking), arrayOf<View>(recyclerView))
                // Rows 0 to 7 make up the personal tab and rows 8 to the end the organization tab;
                // with 12 rows, tab 1 shows rows 8 to 11.
                adapter?.addItems(profileRowList.subList(0, 8))
            }

            1 -> {
                toggleVisibilityMultiple(arrayOf<View>(layoutProdInterest, rvMatchmaking), arrayOf<View>(recyclerView))
                adapter?.addItems(profileRowList.subList(8, profileRowList.size))
            }

            2 -> {
                toggleVisibilityMultiple(arrayOf<View>(recyclerView, rvMatchmaking), arrayOf<View>(layoutProdInterest))
                // A null adapter counts as empty, so the empty text is shown.
                if ((userProductCategoryAdapter?.itemCount ?: 0) == 0)
                    emptyText.show()
                else
                    emptyText.gone()
            }
            else -> {
                updateMatchmakingUi()
            }

        }

    }

    private fun updateMatchmakingUi() {
        // Interests and the row list are hidden and the matchmaking list is shown.
        toggleVisibilityMultiple(arrayOf<View>(layoutProdInterest, recyclerView), arrayOf<View>(rvMatchmaking))

        // Criteria come from the cached profile in preferences, not from populateData.
        profileDetail = easyPreference.getObject("user_registration_data", ProfileDetail::class.java)
        profileDetail?.let { profileDetail ->
            profileDetail.b2bMatchmakingCriteria?.let { profileResponse ->
                parentData = profileResponse
                // change position of item with titles industry
                var industry: MatchMaking? = null

                // The "industry" group moves to the top only when exactly one entry has that
                // title. With two or more, unique becomes false, and all industry entries are then
                // sorted among the others.
                var unique = true
                // The scan stops at the second "industry" title, since one repeat is enough to
                // decide.
                for (data in parentData) {
                    if (data.title == "industry") {
                        if (industry == null) {
                            industry = data
                        } else {
                            unique = false
                            break
                        }
                    }
                }

                if (!unique) industry = null

                // sort others
                var othersList: MutableList<MatchMaking> = parentData.filter { it !== industry }.toMutableList()
                if (othersList.size > 1)
                    // Sorts by title; for example, with titles size, industry and budget the final
                    // order is industry, budget, size.
                    othersList = othersList.sortedWith(compareBy { it.title }).toMutableList()

                // The new order is built in a separate list before parentData is cleared, because
                // parentData is the same list object as the criteria and clearing it first would
                // lose the entries.
                val mList = mutableListOf<MatchMaking>()
                industry?.let { mList.add(it) }
                mList.addAll(othersList)
                parentData.clear()
                parentData.addAll(mList)


                for (data in parentData) {
                    // Each saved answer is turned into a probe option: a valid server id is
                    // matched by id, and any other text by value.
                    for (item in data.answers) {
                        val probeOption = MatchMakingOptions()
                        if (item.isValidServerId()) {
                            probeOption.id = item.toInt()
                        } else {
                            probeOption.value = item
                        }
                        // The search uses MatchMakingOptions equality, so whether a probe finds
                        // its option depends on how that class compares id and value.
                        val optionIndex = data.options.indexOf(probeOption)

                        Log.d("ProfileDetail", "updateMatchmakingUi: $optionIndex")
                        if (optionIndex != -1) {
                            // Adds the matched option to the group's checked set; an answer with
                            // no match is skipped.
                            data.checkedOptions.add(data.options[optionIndex])
                        }

                    }
                }
                parentAdapter?.reAddItems(parentData)
            }
        }
    }

    private fun prepareProfileTabs() {
        mTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The rows are re-sliced from the cached list for the new tab; no request is sent.
                selectedTabIndex = tab.position
                populateProfileData(profileRowList)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.d("TabReselected", tab.toString())
            }

        })
    }

    override fun onBindContactProdCategoryList(productCategories: List<ProductCategoryDetail>) {
        // Adds to the adapter's current items; the panel and empty text change only while the
        // interests tab is open.
        userProductCategoryAdapter?.addItems(productCategories)
        if (selectedTabIndex == 2) {
            if (productCategories.isNotEmpty()) {
                layoutProdInterest.visibility = View.VISIBLE
                emptyText.gone()
            } else {
                layoutProdInterest.visibility = View.GONE
                emptyText.show()
            }
        }
    }

    override fun onSwipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {

    }

    private fun createMatchMakingAdapter() {
        with(rvMatchmaking) {
            // Reads the manager already set on rvMatchmaking, so the cast needs that RecyclerView
            // to have a LinearLayoutManager before this runs.
            val layoutManager = layoutManager as LinearLayoutManager
            setDivider(layoutManager, this)
            // The adapter gets the parentData list object in use at this moment.
            parentAdapter = ParentAdapter(true, true, parentData, false, true, mPrimaryColor, null, null)
            adapter = parentAdapter
        }
    }

    override fun populateData(matchMakings: MutableList<MatchMaking>) {
        // Replaces the field with the presenter's list and hands the same items to the adapter.
        parentData = matchMakings
        parentAdapter?.addItems(matchMakings)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The edit menu item opens the same editor as the edit button, with request code 100.
        if (item.itemId == R.id.item_edit) {
            navigateTo(EditProfileActivity::class.java, 100)
        } else
            return super.onOptionsItemSelected(item)
        return true
    }

    private fun initToolTip() {
        // Every way out of the tutorial below marks it as shown, so it appears only until the
        // first dismissal.
        if (appPreferenceManager.isEditProfileTutorialShown()) {
            return
        }
        // Non-cancelable, so it closes only through the target, the outer circle or a dismiss
        // callback.
        TapTargetView.showFor(this,
                TapTarget.forView(fabEditProfile, getString(R.string.edit_your_profile), getString(R.string.tap_edit_btn_profile))
                        .cancelable(false)
                        .drawShadow(false)
                        .targetRadius(60)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextColor(android.R.color.white)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(false),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        view.dismiss(true)
                        appPreferenceManager.setEditProfileTutorialShown(true)
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view!!.dismiss(true)
                        Log.d("ProfileDetail", "####onOuterCircleClick :(")
                        appPreferenceManager.setEditProfileTutorialShown(true)
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d("ProfileDetail", "####onTargetDismissed :(")
                        appPreferenceManager.setEditProfileTutorialShown(true)
                    }

                })
    }

    private fun createCustomAlertDialog(isAvailable: Boolean = false) {
        val updateStatusAlertDialogBinding = UpdateStatusAlertDialogBinding.inflate(LayoutInflater.from(this))
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        val thumbColors = intArrayOf(mPrimaryColor, ContextCompat.getColor(this, R.color.md_grey_200))
        val csl = ColorStateList(states, thumbColors)
        updateStatusAlertDialogBinding.updateStatusSwitch.thumbTintList = csl
        updateStatusAlertDialogBinding.updateStatusSwitch.isChecked = isAvailable
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        alertDialogBuilder.setTitle(getString(R.string.update_status))
        alertDialogBuilder.setView(updateStatusAlertDialogBinding.root)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setNegativeButton(R.string.cancel) { _, _ ->

        }
        alertDialogBuilder.setPositiveButton(R.string.save) { _, _ ->
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    // isAvailable sets the switch's first state; the meeting link choice appears only while the
    // switch is on.
    private fun showUpdateStatusDialog(isAvailable: Boolean = false) {
        val updateStatusAlertDialogBinding = UpdateStatusAlertDialogBinding.inflate(LayoutInflater.from(this))
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        val thumbColors = intArrayOf(mPrimaryColor, ContextCompat.getColor(this, R.color.md_grey_200))
        val csl = ColorStateList(states, thumbColors)
        updateStatusAlertDialogBinding.updateStatusSwitch.thumbTintList = csl
        updateStatusAlertDialogBinding.updateStatusSwitch.isChecked = isAvailable
        // Starts from the stored status: when available, the radio group is shown and its children
        // are enabled.
        if (isAvailable) {
            updateStatusAlertDialogBinding.meetingLinkType.show()
            for (i in 0 until updateStatusAlertDialogBinding.meetingLinkType.childCount) {
                updateStatusAlertDialogBinding.meetingLinkType.getChildAt(i).enable()
            }
        } else {
            updateStatusAlertDialogBinding.meetingLinkType.hide()
        }
        // Reads the stored link again rather than the zoomUrl field; an empty link preselects the
        // default option and hides the link field.
        val zoomUrl = easyPreference.getString("zoom_meeting_url", "") ?: ""
        if (TextUtils.isEmpty(zoomUrl)) {
            updateStatusAlertDialogBinding.radioDefault.isChecked = true
            updateStatusAlertDialogBinding.editZoomLink.gone()
        } else {
            updateStatusAlertDialogBinding.radioZoom.isChecked = true
            updateStatusAlertDialogBinding.editZoomLink.show()
        }
        updateStatusAlertDialogBinding.editZoomLink.setText(zoomUrl)
        // Turning the switch off hides the radio group and disables each RadioButton, and turning
        // it on shows and enables them.
        updateStatusAlertDialogBinding.updateStatusSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                updateStatusAlertDialogBinding.meetingLinkType.show()
                for (i in 0 until updateStatusAlertDialogBinding.meetingLinkType.childCount) {
                    updateStatusAlertDialogBinding.meetingLinkType.getChildAt(i).enable()
                }
            } else {
                updateStatusAlertDialogBinding.meetingLinkType.hide()
                for (i in 0 until updateStatusAlertDialogBinding.meetingLinkType.childCount) {
                    val view = updateStatusAlertDialogBinding.meetingLinkType.getChildAt(i) as RadioButton
                    view.disable()
                }
            }
        }
        // The link field is shown only while the Zoom option is checked.
        updateStatusAlertDialogBinding.meetingLinkType.setOnCheckedChangeListener { group, checkedId ->
            if (group.checkedRadioButtonId == R.id.radio_default) {
                updateStatusAlertDialogBinding.editZoomLink.gone()
            } else if (group.checkedRadioButtonId == R.id.radio_zoom) {
                updateStatusAlertDialogBinding.editZoomLink.show()
            }
        }
        CompoundButtonCompat.setButtonTintList(updateStatusAlertDialogBinding.radioDefault, csl)
        CompoundButtonCompat.setButtonTintList(updateStatusAlertDialogBinding.radioZoom, csl)
        // On save, the default option sends no link and the Zoom option sends the trimmed text
        // from the field.
        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.update_status)
                .setView(updateStatusAlertDialogBinding.root)
                .setPositiveButton(R.string.save) { _, _ ->
                    if (updateStatusAlertDialogBinding.meetingLinkType.checkedRadioButtonId == R.id.radio_default) {
                        callStatusUpdateApi(updateStatusAlertDialogBinding.updateStatusSwitch.isChecked)
                    } else if (updateStatusAlertDialogBinding.meetingLinkType.checkedRadioButtonId == R.id.radio_zoom) {
                        callStatusUpdateApi(updateStatusAlertDialogBinding.updateStatusSwitch.isChecked, updateStatusAlertDialogBinding.editZoomLink.getTrimedText())
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                }
                .create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    private fun showUpdateStatusDialogPrompt(checkBox: SwitchMaterial, isAvailable: Boolean = false) {
        val status = if (isAvailable) "Available" else "Not Available"
        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.confirmation)
                .setMessage("This will update your status to $status")
                .setPositiveButton(R.string.str_continue) { _, _ ->
                    callStatusUpdateApi(isAvailable)
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    checkBox.isChecked = !isAvailable
                }
                .create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    // Turns the boolean into 1 or 0 for the request and blocks the screen with a progress dialog
    // until a callback arrives.
    private fun callStatusUpdateApi(boothAvailability: Boolean, zoomUrl: String = "") {
        showProgressDialog(getStringRes(R.string.please_wait))
        val updateBoothStatus = UpdateBoothStatus()
        updateBoothStatus.setEditionId(editionID)
        updateBoothStatus.setToken(appToken)
        updateBoothStatus.setZoomLink(zoomUrl)
        updateBoothStatus.setBoothAvailability(if (boothAvailability) 1 else 0)
        val call = NetworkController.getInstance().b2BApi.updateBoothAvailability(updateBoothStatus)
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<ProfileDetail>> {

            override fun onSuccess(response: BaseResponse<ProfileDetail>) {

                hideProgressDialog()
                // Stores the server's returned status before the UI is redrawn from preferences,
                // so the screen shows what the server accepted.
                updateMeetNowPreferences(response.data, zoomUrl)
                handleMeetNowVisibility()
            }

            override fun onError(throwable: Throwable) {
                hideProgressDialog()
                showCustomMessage(throwable.localizedMessage, false)
                // After an error the switch is shown as off, whatever the stored status is.
                switch_status?.isChecked = false
            }
        })
    }

    // Writes the four meet-now keys that handleMeetNowVisibility reads; the link stored is the one
    // passed in, so saving with the default option stores an empty link and the next dialog opens
    // on the default option.
    private fun updateMeetNowPreferences(profileDetail: ProfileDetail, zoomUrl: String = "") {
        easyPreference.addInt("booth_availability", profileDetail.boothAvailability)
                .save()
        easyPreference.addInt("can_go_online", profileDetail.canGoOnline)
                .save()
        easyPreference.addInt("meet_now_meeting_id", profileDetail.meetingId)
                .save()
        easyPreference.addString("zoom_meeting_url", zoomUrl)
                .save()
    }

    private fun handleMeetNowVisibility() {
        boothAvailability = easyPreference.getInt("booth_availability", 0)
        canGoOnline = easyPreference.getInt("can_go_online", 0)
        meetingId = easyPreference.getInt("meet_now_meeting_id", 0)
        zoomUrl = easyPreference.getString("zoom_meeting_url", "") ?: ""
        // The status switch is shown only for B2B users whose can-go-online value passes
        // isAllowed; all others have the switch and meeting button hidden.
        if (isB2BAccessAllowed() && canGoOnline.isAllowed()) {
            switch_status?.show()
            divider_top?.show()
            switch_status?.isChecked = boothAvailability.isAllowed()
            val statusDummy = "Current Status: "
            val statusAvailable = SpannableString(statusDummy + "Available")
            val statusNotAvailable = SpannableString(statusDummy + "Not Available")
            if (boothAvailability.isAllowed()) {
                // Only the status word is colored: "Current Status: " is 16 characters, so
                // "Available" spans 16 to 25 and "Not Available" spans 16 to 29.
                statusAvailable.setSpan(ForegroundColorSpan(mPrimaryColor), statusDummy.length, statusAvailable.length, 0)
                switch_status?.text = statusAvailable
            } else {
                statusNotAvailable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.md_red_500)), statusDummy.length, statusNotAvailable.length, 0)
                switch_status?.text = statusNotAvailable
            }
            // The join button needs both an available booth and a nonzero meeting id; fabMeetNow
            // is hidden in both branches.
            if (boothAvailability.isAllowed() && meetingId.isNotZero()) {
                btn_go_to_meeting?.show()
                fabMeetNow.gone()
                divider?.show()
            } else {
                fabMeetNow.gone()
                btn_go_to_meeting?.gone()
            }
            // The listener is attached even while the button is hidden and asks the presenter to
            // validate the stored meeting id.
            btn_go_to_meeting.addSingleClickListener {
                presenter?.validateJoinMeeting(appToken, editionID, meetingId)
            }
        } else {
            switch_status?.gone()
            btn_go_to_meeting?.gone()
        }
    }

    override fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting) {
        // A true flag opens the returned url in the browser and shows a wait message; otherwise
        // the meeting has not started yet.
        if (validateJoinMeeting.flag) {
            NetworkUtil.openChromeBrowser(this, validateJoinMeeting.url, mPrimaryColor, false, appEdition.name)
            showCustomMessage(getString(R.string.please_wait), true)
        } else {
            showCustomMessage(getString(R.string.meeting_not_started_yet), false)
        }
    }

    companion object {
        private const val TAG = "ProfileDetail"
    }
}
