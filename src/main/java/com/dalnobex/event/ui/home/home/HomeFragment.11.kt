package com.dalnobex.event.ui.home.home

import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.AutoScrollViewPager
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApiUsingAsync
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.AllRecommendedPeopleAdapter
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.InteractiveNestedScrollView
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.show
import io.realm.RealmChangeListener
import io.realm.RealmResults

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener, HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {
    private val TAG = HomeFragment::class.simpleName
    private lateinit var recommendedPeople: RealmResults<AllPeople>
    private lateinit var recommendedPeopleChangeListener: RealmChangeListener<RealmResults<AllPeople>>
    private var recommendedPeopleRv: RecyclerView? = null
    private var nestedScrollView: InteractiveNestedScrollView? = null
    private lateinit var multiStateRecommendedPeople: MultiStateView
    private lateinit var viewPager: AutoScrollViewPager
    private var allRecommendedPeopleAdapter: AllRecommendedPeopleAdapter? = null
    private lateinit var homeSliders: ArrayList<RMAds>
    private var reloadHome = true
    var isBottomBarHidden: Boolean = false
    private var bManager: LocalBroadcastManager? = null
    private var fromSavedState = false
    private var scrollX = 0
    private var scrollY = 0

    override fun onClick(v: View) {
        var name: String? = null
        when (v.id) {
            com.dalnobex.derma032019.R.id.button_login -> {
                LoginActivity.navigate(requireActivity())
                // Marks the home screen to reload for B2B content once the user comes back from
                // login.
                getEasyPreference().addBoolean("reload_home_for_b2b", true).save()
            }
            com.dalnobex.derma032019.R.id.text_lectures_view_all -> {
                // A module name for the edition, when set, is used as the screen title; otherwise
                // the default string is used.
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "Sessions", selectedAppEditionID())
                name = module?.name ?: getString(R.string.sessions)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("SESSIONS", name)
            }

            com.dalnobex.derma032019.R.id.text_view_all -> {
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "Exhibitors", selectedAppEditionID())
                name = module?.name ?: getString(R.string.exhibitors)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("EXHIBITORS", name)
            }
            // The empty-state view opens the same attendees list as its view-all link.
            com.dalnobex.derma032019.R.id.text_view_all_recommended_people, com.dalnobex.derma032019.R.id.recommended_empty_parent -> {
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "Attendees", selectedAppEditionID())
                Log.d(TAG, "onClick: ${module?.name}")
                name = module?.name ?: getString(R.string.all_people)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("ALL_PEOPLE", name)
            }
            com.dalnobex.derma032019.R.id.text_view_all_products, com.dalnobex.derma032019.R.id.text_view_all_products_error -> {
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("MY_PRODUCTS", getString(R.string.my_products_label))
            }

            com.dalnobex.derma032019.R.id.text_upcoming_meetings_view_all -> {
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "My Agenda", selectedAppEditionID())
                name = module?.name ?: getString(R.string.my_agenda)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("MY_AGENDA", name)
            }
        }
    }

    private fun createHomeToolbarTitle(userType: String): SpannableString {
        // The filtered persona list is not used by the returned title.
        val mobilePersona = EnumMobilePersona.values().filter { it.string == userType }
        val editionName = mAppEdition.name
        val month = SpannableString(editionName + "")
        // The span starts and ends at editionName.length, so it covers zero characters; appending
        // "" leaves the text equal to the edition name.
        month.setSpan(ForegroundColorSpan(ColorUtil.adjustAlpha(ContextCompat.getColor(requireContext(), R.color.white), 0.60f)), editionName.length, editionName.length,0)
        return month
    }

    override fun sendDataMethod() {
        Log.d("Create", "Reload Called for Home")
        getEasyPreference().addBoolean("home_reload", false).save()
    }

    fun refreshScreen() {
        reloadHome = getEasyPreference().getBoolean("home_reload", true)
        // After a state restore the slider is skipped once and the flag cleared, so later
        // refreshes rebuild the slider again.
        if (!fromSavedState) {
            createSlider()
        } else fromSavedState = false
        // The flag is reset to false before the UI rebuild, so only an explicit write of true to
        // "home_reload" triggers another full rebuild.
        if (reloadHome) {
            getEasyPreference().addBoolean("home_reload", false).save()
            getEasyPreference().addBoolean("reload_persona_based_elements", false).save()
            createOrUpdateHomeUI("refresh")
        }
        Log.d("Home_RELOAD_SEQUENCE", "1${reloadHome}")
    }

    fun reloadPersonaBasedSectionsOnly(personaReloadMap: HashMap<String, HashMap<Int, Boolean>> = HashMap()) {
        // The scroll position is restored before the persona sections are fetched, so the user
        // stays where they were.
        restoreNestedScrollState()
        fetchHomeRecyclerList(personaReloadMap)
    }

    fun onViewPagerItemClick() {
        Log.d("PageSelected", "Position${viewPager.currentItem}")
        // Indexes homeSliders by the pager's current item, so the pager must never show more pages
        // than homeSliders holds.
        Log.d("PageSelected", "Position${homeSliders[viewPager.currentItem].url}")
        val bundle = Bundle()
        bundle.putInt("ID", 0)
        bundle.putString("URL", homeSliders[viewPager.currentItem].url)
        bundle.putString("TITLE", getStringRes(R.string.app_name))
        bundle.putBoolean("ADD_TO_BAG", false)
        bundle.putBoolean("SHOW_DOWNLOAD", false)
        bundle.putBoolean("SHOW_BROCHURE_DETAILS", false)
        baseActivity.navigateTo(CustomWebViewActivity::class.java, bundle)
    }

    private fun callSyncApi() {
        AppConstants.syncInProcess = true
        // The loader flag is read before it is reset below, so the loader shows at most once per
        // time the flag is set to true.
        CallAndParseSyncApi(baseActivity, mPrimaryColor, getAppToken(), getEditionID(), getRegistrationNumber(), (baseActivity as HomePageActivity).getCPDValue(), baseActivity.isLoggedIn)
                .callSyncWebApi(getEasyPreference().getBoolean("show_sync_loader", false), null, true, false)
        // Both flags are cleared right after the call is started, not after the sync finishes.
        getEasyPreference().addBoolean("show_sync_loader", false).save()
        getEasyPreference().addBoolean("app_first_launch", false).save()
    }

    private fun callSyncApiUsingAsync() {
        Log.d("SyncApiAsync", "Method Called")
        AppConstants.syncInProcess = true
        // Same flow as callSyncApi, but the loader flag and options go to the constructor instead
        // of a separate call.
        CallAndParseSyncApiUsingAsync(baseActivity, mPrimaryColor, getAppToken(), getEditionID(), getRegistrationNumber(), (baseActivity as HomePageActivity).getCPDValue(), baseActivity.isLoggedIn, getEasyPreference().getBoolean("show_sync_loader", false), true, false)
        getEasyPreference().addBoolean("show_sync_loader", false).save()
        getEasyPreference().addBoolean("app_first_launch", false).save()
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered in onStart and removed in onStop, so broadcasts tagged with
        // SaveDataService.TAG reach the fragment only while it is visible.
        registerReceiver()
        setBottomBarAutoHide(false)
    }

    override fun onStop() {
        super.onStop()
        unRegisterReceiver()
        setBottomBarAutoHide(true)
    }

    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(requireContext())
        val intentFilter = IntentFilter()
        intentFilter.addAction(SaveDataService.TAG)
        bManager!!.registerReceiver(bReceiver, intentFilter)
    }

    private fun unRegisterReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException; it
        // is caught so onStop never crashes on it.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, getBottomBarVisibilityState())
        // A missing scroll view saves 0, so a restore then scrolls back to the top.
        outState.putInt(AppConstants.SCROLL_X, nestedScrollView?.scrollX ?: 0)
        outState.putInt(AppConstants.SCROLL_Y, nestedScrollView?.scrollY ?: 0)
        Log.d(TAG, "onSaveInstanceState: ${nestedScrollView?.scrollX}//${nestedScrollView?.scrollY}")
    }

    private fun restorePreviousStates(savedInstanceState: Bundle) {
        // Values read here are applied later; a key missing from the bundle reads as false or 0.
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        scrollX = savedInstanceState.getInt(AppConstants.SCROLL_X)
        scrollY = savedInstanceState.getInt(AppConstants.SCROLL_Y)
        Log.d("ScrollX", "$scrollX")
        Log.d("ScrollY", "$scrollY")
    }

    override fun reloadScreen() {
        refreshScreen()
    }

    private fun createRecommendedPeopleAdapter() {
        if (!isAdded) return
        recommendedPeopleRv?.setHasFixedSize(true)
        allRecommendedPeopleAdapter = AllRecommendedPeopleAdapter(requireContext(), this)
        allRecommendedPeopleAdapter?.setHasStableIds(true)
        getAppPreferenceManager().storageUrl?.let { allRecommendedPeopleAdapter?.setBaseStorageURL(it) }
        allRecommendedPeopleAdapter?.setPrimaryColor(mPrimaryColor)
        recommendedPeopleRv?.adapter = allRecommendedPeopleAdapter
        recommendedPeopleRv?.setHasFixedSize(true)
    }

    private fun fetchRecommendedPeople() {
        // A fresh adapter is built on every fetch, so items from an earlier fetch are never
        // appended to a stale list.
        createRecommendedPeopleAdapter()
        show(multiStateRecommendedPeople)
        // Asks for up to 5 people with no status filter; the result is filled in asynchronously,
        // so it is read only inside the change listener below.
        recommendedPeople = RealmSingleton.fetchRealmResultWithOutStatusAndSort(AllPeople::class.java,null, 5)
        recommendedPeopleChangeListener = RealmChangeListener {
            // Only the first delivered result is needed, so stop listening right away
            recommendedPeople.removeChangeListener(recommendedPeopleChangeListener)
            // The listener is already detached above; this guard stops a result delivered after
            // the fragment left its activity from touching views or preferences.
            if (!isAdded) return@RealmChangeListener
            if (it.size > 0 && isAdded) {
                // Copies the managed objects out of Realm so the adapter holds plain objects that
                // stay readable after the Realm instance changes or closes.
                val recommendedPeopleList = RealmSingleton.realm.copyFromRealm(it)
                multiStateRecommendedPeople.viewState = 0
                allRecommendedPeopleAdapter?.addItems(recommendedPeopleList)
                getEasyPreference().addBoolean("refresh", false).save()
            } else gone(multiStateRecommendedPeople)
        }
        // Registered after the listener field is assigned, because the listener removes itself
        // through that field on first delivery.
        recommendedPeople.addChangeListener(recommendedPeopleChangeListener)
    }





}
