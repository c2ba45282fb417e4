/*
 * Shows the edition's splash image, then decides whether the edition's data must be synced before
 * moving on. If the data is already marked downloaded or there is no network, proceed runs at
 * once. Otherwise a sync call starts and syncReceiver waits for SaveDataService's local broadcast
 * before proceeding. proceed then picks onboarding, home or login from the stored session and the
 * registration's B2B status.
 */
package com.dalnobex.event.ui.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.utils.loadImage

/**
 * Splash of the selected edition: downloads the edition's data once (the sync), then opens home
 * for a stored login or guest session (onboarding for an incomplete B2B profile) and the login
 * screen otherwise.
 */
class SplashActivity : BaseActivity() {

    /**
     * An isException extra set to true moves on without marking the data downloaded, so a later
     * launch with network syncs again. isShow present and false marks the edition downloaded
     * first. Any other broadcast is ignored.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra("isException", false)) proceed()
            else if (intent.hasExtra("isShow") && !intent.getBooleanExtra("isShow", true)) {
                appPreferenceManager.setDataDownloaded(selectedAppEditionId, true)
                proceed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        statusBarLightMode(this, true)
        val edition = RealmSingleton.selectRecordAsJavaModel(RMAppEdition::class.java, "id", selectedAppEditionId)
        // Prefers the splash image and falls back to the logo; nothing is loaded when makeUrl
        // returns null.
        ApiServiceUtil.makeUrl(appPreferenceManager, edition?.splashScreen ?: edition?.logo)?.let {
            loadImage(this, it, findViewById<ImageView>(R.id.img_bg))
        }
        // Registered before the sync call starts, so its result broadcast cannot arrive before
        // anyone is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, IntentFilter(SaveDataService.TAG))
        // Offline, the flow goes on without the data and without marking it downloaded.
        if (appPreferenceManager.isDataDownloaded(selectedAppEditionId) || !isNetworkConnected) proceed()
        else CallAndParseSyncApi(this, mPrimaryColor, appToken, editionID, registrationNumber, 0, isLoggedIn)
            .callSyncWebApi(false, null, true, false)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver)
        super.onDestroy()
    }

    private fun proceed() {
        // Guards against a second broadcast, or one that arrives once the activity is finishing,
        // starting another navigation.
        if (isFinishing) return
        // Missing registration details count as status 0, which never leads to onboarding.
        val b2bStatus = fetchRegistrationDetails()?.b2bStatus ?: 0
        // As AppSplashActivity decides: a B2B user whose profile is not complete goes to onboarding.
        if (editionPreferences.isUserLoggedIn && b2bStatus != 0 && (b2bStatus != 1 || editionPreferences.getInt("profile_complete_b2b", 0) != 1)) {
            navigateTo(OnBoardingActivity::class.java, Bundle().apply {
                putBoolean("is_initial_request", true)
                putString(OnBoardingActivity.SELECTED_TIME_ZONE, eventTimeZone)
            })
            finish()
        } else if (editionPreferences.isUserLoggedIn || editionPreferences.isGuestUser) HomePageActivity.navigateToAffinity(this)
        else {
            navigateTo(LoginActivity::class.java)
            finish()
        }
    }
}
