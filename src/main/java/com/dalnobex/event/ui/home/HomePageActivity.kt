/*
 * Hosts the app after login. Tab roots replace one another in main_container, while module screens
 * are pushed over them on the back stack. HomePagePresenter reads the modules from Realm and
 * returns them through onBindExploreList, which rebuilds the drawer menu and uses list indexes as
 * item ids. Every tab change goes through pushFragments, which first clears the back stack;
 * selectTab moves the bar's highlight without pushing twice. Two local broadcasts keep the screen
 * current: REFRESH_PREFERENCES reloads the registered screens and the modules, and
 * SaveDataService's reports end the sync flag.
 */
package com.dalnobex.event.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.b2b.agenda.list.MeetingListFragment
import com.dalnobex.event.ui.b2b.allpeople.list.AllPeopleFragment
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.brochure.list.FragmentBrochureList
import com.dalnobex.event.ui.directory.VisitorDirectoryActivity
import com.dalnobex.event.ui.exhibitor.leads.LeadListFragment
import com.dalnobex.event.ui.exhibitor.list.ExhibitorListActivity
import com.dalnobex.event.ui.favorite.FavoriteActivity
import com.dalnobex.event.ui.ebadge.ActivityEBadge
import com.dalnobex.event.ui.epostersabstracts.list.AbstractListActivity
import com.dalnobex.event.ui.guide.EventGuideActivity
import com.dalnobex.event.ui.inbox.list.InboxActivity
import com.dalnobex.event.ui.home.home.EbadgeFragment
import com.dalnobex.event.ui.home.home.HomeFragment
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.news.NewsFeedActivity
import com.dalnobex.event.ui.partners.list.PartnerListActivity
import com.dalnobex.event.ui.product.userlist.MyProductListActivity
import com.dalnobex.event.ui.session.list.SessionListActivity
import com.dalnobex.event.ui.speaker.list.SpeakerListActivity
import com.dalnobex.event.ui.support.SupportActivity
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.ui.voting.detail.VotingAnswersActivity
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.setEmptySate
import com.dalnobex.event.utils.MultiStateView
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView

/**
 * Host of the app after login: the bottom bar (home, event guide, e-badge, menu), the side menu of
 * the edition's app modules, and the fragments the screens push with [showFragment].
 */
class HomePageActivity : BaseActivity(), HomePageContract.View {

    /**
     * Called by callSyncApi before a sync starts, when app_first_launch is not stored as true; it
     * is registered with setOnDataListener.
     */
    interface FragmentInterface {
        fun sendDataMethod()
    }

    /**
     * Overrides the login prompt's buttons in showLoginAlertDialog; when one is given, the
     * positive button calls it instead of opening login.
     */
    interface DialogButtonClick {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }

    private lateinit var presenter: HomePageContract.Presenter
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private var onDataListener: FragmentInterface? = null
    private var forceRefreshListener: ReloadScreen? = null
    private var reloadAttendees: ReloadAttendees? = null
    /**
     * Drawer entries in menu order. A drawer item's id is its index in this list, so the list and
     * the menu are rebuilt together in onBindExploreList.
     */
    private var menuModules: List<NavigationMenuDetail> = emptyList()
    /**
     * Set when an ad is shown, so later calls without restart do nothing; it is not saved, so a
     * recreated activity starts at false again.
     */
    private var fullScreenAdShown = false
    /**
     * True only while selectTab assigns the bar's selected item. The listener then skips
     * pushFragments, so selectTab(tab, true) pushes once, not twice.
     */
    private var selectingTab = false
    /**
     * The tab last shown or selected: 0 home, 1 guide, 2 badge. From any tab other than 0, back
     * returns to home.
     */
    var curTabId = 0
        private set

    /**
     * Clears the sync flag only when the broadcast carries isShow set to false; a broadcast
     * without the extra, or with true, leaves the flag set.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("isShow") && !intent.getBooleanExtra("isShow", true)) AppConstants.syncInProcess = false
        }
    }

    /**
     * Also run directly from onActivityResult after a successful login, with an empty Intent.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            forceRefreshListener?.reloadScreen()
            reloadAttendees?.reloadRecommendedPeople()
            // Re-reads the modules so the drawer is rebuilt after preferences change or after a
            // login.
            presenter.fetchAppModules(selectedAppEditionId, isRtl())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.navigation_view)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // The item's position in TAB_IDS is the tab number that pushFragments and TAB_MORE use;
        // for example, tab_guide gives 1.
        bottomNavigation.setOnItemSelectedListener { item ->
            val tab = TAB_IDS.indexOf(item.itemId)
            // The menu tab only opens the drawer. Returning false keeps the previous tab
            // highlighted.
            if (tab == TAB_MORE) {
                drawerLayout.openDrawer(GravityCompat.END)
                return@setOnItemSelectedListener false
            }
            // Skipped while selectTab is setting the selection itself.
            if (!selectingTab) pushFragments(tab)
            true
        }
        navigationView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawers()
            // Item ids are indexes into menuModules; getOrNull ignores any id outside the list.
            // Guests get the login prompt for modules marked loginReq 1.
            menuModules.getOrNull(item.itemId)?.let { module ->
                if (editionPreferences.isGuestUser && module.loginReq == 1) showLoginAlertDialog()
                else replaceFragmentsFromSideMenu(module.action, module.title)
            }
            true
        }
        getAppEditionDetail()
        presenter = HomePagePresenter(this)
        // The presenter posts its result as a main-looper message, so the drawer is filled after
        // onCreate returns, not during this call.
        presenter.fetchAppModules(selectedAppEditionId, isRtl())
        // Registered here and removed in onDestroy, so broadcasts reach the activity for its whole
        // life, also while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("REFRESH_PREFERENCES"))
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, IntentFilter(SaveDataService.TAG))
        // Only on a fresh start; after recreation the fragment manager restores the shown fragment
        // and the back stack.
        if (savedInstanceState == null) pushFragments(0)
        // With restart false on a new instance, the ad shows whenever the edition has one of type
        // 3; this includes instances recreated after a configuration change.
        startOrRestartFullScreenAds(false)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver)
        presenter.onViewDestroy()
        super.onDestroy()
    }

    /**
     * Visitor modules come first, with nulls dropped, then the extra ones. Each item's id and
     * order are its index, which the drawer listener uses to find the module again.
     */
    override fun onBindExploreList(visitor: MutableList<NavigationMenuDetail?>, modules: MutableList<NavigationMenuDetail>) {
        menuModules = visitor.filterNotNull() + modules
        navigationView.menu.clear()
        menuModules.forEachIndexed { index, module -> navigationView.menu.add(0, index, index, module.title) }
    }

    /** Marks [tab] in the bottom bar; with [showScreen] its screen is shown too. */
    fun selectTab(tab: Int, showScreen: Boolean = false) {
        curTabId = tab
        selectingTab = true
        // For tab 3 the listener still opens the drawer, because only the push is guarded. A tab
        // outside 0 to 3 throws IndexOutOfBoundsException.
        bottomNavigation.selectedItemId = TAB_IDS[tab]
        selectingTab = false
        // With showScreen, the root is pushed here exactly once, after the highlight has moved.
        if (showScreen) pushFragments(tab)
    }

    /** Shows the first screen of [tab], dropping the screens pushed over the current one. */
    fun pushFragments(tab: Int) {
        curTabId = tab
        // A null name with INCLUSIVE pops every back-stack entry synchronously, so the new root
        // lands in a container with no pushed screens above it.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Any other tab, such as 0 or 3, falls back to home.
        val fragment = when (tab) {
            1 -> EventGuideActivity.newInstance()
            2 -> EbadgeFragment.newInstance()
            else -> HomeFragment.newInstance()
        }
        // Not added to the back stack: tab roots replace one another, and back reaches home
        // through curTabId instead.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    /**
     * Pushes a screen over the current one, and back pops it. The entry is named after the
     * fragment's class, but the pops in this class do not use the name.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment)
            .addToBackStack(fragment.javaClass.simpleName).commit()
    }

    /** Opens the screen of an app module, [action] being its name as an upper-case key. */
    fun replaceFragmentsFromSideMenu(action: String?, title: String?) {
        // A null title becomes an empty one, which the target screens receive as their title.
        val name = title ?: ""
        Log.d(TAG, "replaceFragmentsFromSideMenu: $action")
        // Matching is exact. An action spelled any other way falls to EmptyModuleFragment.
        // NavigationMenuDetail builds a missing action from the module name, so "My Favorites"
        // becomes MY_FAVORITES. E_BADGE returns through onActivityResult.
        when (action) {
            "HOME" -> selectTab(0, true)
            "EVENT_GUIDE" -> selectTab(1, true)
            "E_BADGE" -> startActivityForResult(Intent(this, ActivityEBadge::class.java), ActivityEBadge.EBADGE_CODE)
            "SESSIONS", "AGENDA" -> showFragment(SessionListActivity.newInstance(name))
            "SPEAKERS" -> showFragment(SpeakerListActivity.newInstance(true, name))
            "MY_FAVORITES" -> showFragment(FavoriteActivity.newInstance(name))
            "EXHIBITORS" -> showFragment(ExhibitorListActivity.newInstance(name))
            "PARTNERS" -> showFragment(PartnerListActivity.newInstance(name))
            "MY_PRODUCTS" -> showFragment(MyProductListActivity.newInstance(name))
            "LEADS" -> showFragment(LeadListFragment.newInstance(name))
            "MY_BAG" -> showFragment(FragmentBrochureList.newInstance(name, 0))
            "MESSAGING", "VISITORS", "VISITOR_DIRECTORY" -> showFragment(VisitorDirectoryActivity.newInstance(name))
            "NEWS_FEEDS", "NEWS_FEED" -> navigateTo(NewsFeedActivity::class.java)
            "SUPPORT" -> navigateTo(SupportActivity::class.java)
            "VOTING" -> openPoll(name)
            "ALL_PEOPLE" -> showFragment(AllPeopleFragment.newInstance(name))
            "MY_AGENDA" -> showFragment(MeetingListFragment.newInstance(name))
            "E_POSTERS", "ABSTRACTS" -> showFragment(AbstractListActivity.newInstance(name))
            "INBOX", "ANNOUNCEMENTS" -> showFragment(InboxActivity.newInstance(name))
            else -> showFragment(EmptyModuleFragment.newInstance(name))
        }
    }

    /** Opens the running poll (the latest, if several run) or the only poll in its current (last) round, or else the closed polls as tabs (VotingAnswersActivity). */
    private fun openPoll(title: String) {
        // The edition's subjects in the order Realm returns them; "latest" and "last" below mean
        // last in that order.
        val subjects = RealmSingleton.fetchRealmResults(RMVotingSubject::class.java, "editionId", editionID)
        val running = subjects.lastOrNull { it.status == "In progress" }
        // For example, three subjects with none in progress open the answers screen.
        if (running == null && subjects.size > 1) return navigateTo(VotingAnswersActivity::class.java)
        // If exactly one subject exists and it is not running, it opens with its own status; with
        // no subjects at all, the empty module screen appears.
        val subject = running ?: subjects.lastOrNull() ?: return showFragment(EmptyModuleFragment.newInstance(title))
        navigateTo(VotingActivity::class.java, Bundle().apply {
            putInt(VotingActivity.SUBJECT_ID, subject.id)
            putInt(VotingActivity.SUBJECT_BACTH_COUNT, subject.batchesCount)
            putString(VotingActivity.SUBJECT_STATUS, subject.status)
        })
    }

    /**
     * Hidden is read from visibility, so a bar that slid off by scrolling but is still VISIBLE
     * counts as shown.
     */
    override val bottomBarHidden: Boolean get() = bottomNavigation.visibility != View.VISIBLE

    override fun setBottomBarHidden(hidden: Boolean) {
        // GONE, not INVISIBLE, so the bar also leaves the layout; the container's margin follows.
        bottomNavigation.visibility = if (hidden) View.GONE else View.VISIBLE
        fitContainerToBar()
    }

    /** Home keeps its bar; the other screens let it slide away as their content scrolls down. */
    override fun setBottomBarAutoHide(autoHide: Boolean) {
        (bottomNavigation.layoutParams as CoordinatorLayout.LayoutParams).behavior =
            if (autoHide) HideBottomViewOnScrollBehavior<BottomNavigationView>() else null
        // Clears any slide-out offset left by the previous behaviour, so the bar is back in place
        // whether or not auto-hide continues.
        bottomNavigation.translationY = 0f
        fitContainerToBar()
    }

    /**
     * The content ends above the bar whenever it is there, also one that slides away on scroll (content
     * that would grow into its place could stop scrolling, and the bar would not come back).
     */
    private fun fitContainerToBar() {
        // When the bar is visible, the margin equals the material library's bottom-navigation
        // height; when it is GONE, the margin is 0 and the content fills down to the screen edge.
        findViewById<View>(R.id.main_container).updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = if (bottomNavigation.isVisible) resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_height) else 0
        }
    }

    fun showBottomBar() = setBottomBarHidden(false)

    fun hideBottomBar() = setBottomBarHidden(true)

    /**
     * Each of these three setters holds a single listener; a later call replaces it, and null
     * removes it.
     */
    fun setOnDataListener(listener: FragmentInterface?) {
        onDataListener = listener
    }

    fun setForceRefreshListener(listener: ReloadScreen?) {
        forceRefreshListener = listener
    }

    fun setReloadAttendees(listener: ReloadAttendees?) {
        reloadAttendees = listener
    }

    /** 1 when the edition's CME/CPD attendance is kept per session. */
    fun getCPDValue(): Int = RealmSingleton.selectRecordAsJavaModel(RMAppEdition::class.java, "id", selectedAppEditionId)
        ?.cpdConfiguration?.sessionBased ?: 0

    fun clearPeopleData() = RealmSingleton.deleteRealmTable(AllPeople::class.java)

    fun clearMeetingData() = RealmSingleton.deleteRealmTable(Meeting::class.java)

    /** Asks the backend for what changed in the edition; SaveDataService reports the progress. */
    fun callSyncApi() {
        // Set before the call and cleared by syncReceiver when SaveDataService broadcasts isShow
        // as false.
        AppConstants.syncInProcess = true
        // Reads app_first_launch with a default of false, so the listener runs whenever the flag
        // is unset or false.
        if (!easyPreference.getBoolean("app_first_launch", false)) onDataListener?.sendDataMethod()
        // Sends the CPD mode from getCPDValue, which is 0 when the edition has no setting.
        CallAndParseSyncApi(this, mPrimaryColor, appToken, editionID, registrationNumber, getCPDValue(), isLoggedIn)
            .callSyncWebApi(easyPreference.getBoolean("show_sync_loader", false), null, true, false)
        // Reset after the call, so only the first sync after the flag is set asks for the loader.
        easyPreference.addBoolean("show_sync_loader", false).save()
        easyPreference.addBoolean("app_first_launch", false).save()
    }

    /** Geofenced reminders need the device's location service, which this build does not have. */
    fun addGeofences() {
        Log.d(TAG, "addGeofences: no location service")
    }

    /** Shows the edition's full-screen ad (ad type 3) once per start, or again on [restart]. */
    fun startOrRestartFullScreenAds(restart: Boolean) {
        // For example: already shown with restart false returns here; restart true shows the ad
        // again.
        if (fullScreenAdShown && !restart) return
        // Only the first matching ad is used. With none, no dialog appears and the flag stays
        // false, so a later call tries again.
        val ad = RealmSingleton.fetchAsMutableList(RMAds::class.java, "editionId", editionID, "type", 3).firstOrNull() ?: return
        fullScreenAdShown = true
        val image = ImageView(this)
        val dialog = Dialog(this, R.style.FullScreenDialogWithFadeAnimation)
        dialog.setContentView(image)
        // A tap on the image closes the dialog; back closes it too, since the dialog stays
        // cancelable by default.
        image.setOnClickListener { dialog.dismiss() }
        // The ad's image path is relative to the storage URL.
        loadImage(this, storageUrl() + ad.image, image)
        dialog.show()
    }

    fun openLoginActivity() {
        LoginActivity.navigateTo(this)
    }

    /**
     * Without a handler, the positive button opens login, the negative one only closes, and back
     * or an outside tap can cancel. With a handler, both buttons call it and the dialog cannot be
     * cancelled.
     */
    fun showLoginAlertDialog(dialogButtonClick: DialogButtonClick? = null) {
        AlertDialog.Builder(this)
            .setTitle(R.string.login)
            .setMessage(R.string.login_required_msg)
            .setPositiveButton(R.string.login) { _, _ ->
                if (dialogButtonClick == null) openLoginActivity() else dialogButtonClick.onPositiveButtonClick()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dialogButtonClick?.onNegativeButtonClick() }
            .setCancelable(dialogButtonClick == null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a login that returned OK, this runs the same refresh as a REFRESH_PREFERENCES
        // broadcast.
        if (requestCode == LoginActivity.LOGIN_REFRESH_CODE && resultCode == RESULT_OK) refreshReceiver.onReceive(this, Intent())
        // A tap on the full-screen badge's QR code opens the badge tab, as the home tile's badge does.
        if (requestCode == ActivityEBadge.EBADGE_CODE && resultCode == RESULT_OK) selectTab(2, true)
    }

    override fun onBackPressed() {
        // Order matters: an open drawer closes first, then pushed screens pop one at a time, then
        // a non-home tab returns to home, and only from home does back leave the activity.
        when {
            drawerLayout.isDrawerOpen(GravityCompat.END) -> drawerLayout.closeDrawers()
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            curTabId != 0 -> selectTab(0, true)
            else -> super.onBackPressed()
        }
    }

    /** The screen of a module whose screen this edition does not offer. */
    class EmptyModuleFragment : BaseFragment() {
        /**
         * Built in code without a layout: a MultiStateView fixed in its empty state, showing the
         * module title and a no-records message.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            MultiStateView(inflater.context).apply {
                viewState = MultiStateView.VIEW_STATE_EMPTY
                setEmptySate(R.drawable.ic_no_exhibitor, mPrimaryColor, arguments?.getString("title"), getString(R.string.no_record_found))
            }

        companion object {
            /**
             * The title is kept in the arguments, so it survives recreation.
             */
            fun newInstance(title: String) = EmptyModuleFragment().apply { arguments = Bundle().apply { putString("title", title) } }
        }
    }

    companion object {
        private const val TAG = "HomePageActivity"
        private const val TAB_MORE = 3
        /**
         * The order defines the tab numbers: home 0, guide 1, badge 2, more 3 (TAB_MORE).
         */
        private val TAB_IDS = listOf(R.id.tab_home, R.id.tab_guide, R.id.tab_badge, R.id.tab_more)

        /** Opens home and closes every screen of the task below it. */
        @JvmStatic
        fun navigateToAffinity(activity: Activity) {
            activity.startActivity(Intent(activity, HomePageActivity::class.java))
            activity.finishAffinity()
        }

        /** Opens home, reusing the one already running, in place of [activity]. */
        @JvmStatic
        fun navigateToSingleInstance(activity: Activity) {
            // CLEAR_TOP with SINGLE_TOP finishes the activities above a running home and delivers
            // the intent to it instead of creating a new one.
            activity.startActivity(Intent(activity, HomePageActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            activity.finish()
        }

        @JvmStatic
        fun navigateAndClearStack(context: Context) {
            // NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes every activity
            // of the task first, so home is left alone in it.
            context.startActivity(Intent(context, HomePageActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
