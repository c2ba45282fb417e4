/*
 * Shows a splash screen while deciding where the app starts: it picks a splash image, loads the
 * app configuration, and then routes to another screen. On each onResume, initEditions either
 * calls the server or, when offline, reuses the editions already stored in Realm. On a successful
 * server reply the version is checked, then the base URLs and offline-image settings go to
 * easyPreference, and the app with its editions replaces the stored RMApp, RMAppEdition and
 * RMEvent rows before appProceedLogic runs. appProceedLogic either handles the offline image or
 * branches on how many editions have status 1. The "selected_app_edition_id" preference is shared
 * state read by the splash lookup, the post-save check and navigation.
 */
package com.dalnobex.event.ui.splash

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.auth.AuthAppRequest
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.AuthAppData
import com.dalnobex.event.networking.response.authapp.RMApp
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authapp.RMEvent
import com.dalnobex.event.networking.response.user.UserSession
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.CompareVersionName
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.customToast
import com.dalnobex.event.utils.show
import com.rd.utils.DensityUtils

import io.realm.RealmModel

class AppSplashActivity : BaseActivity() {
    private val TAG = "AppSplashActivity"
    private lateinit var progressBar: ProgressBar
    private lateinit var imgBackground: ImageView
    /**
     * Set only by the no-argument loadImage, which also loads it; nothing else reads it.
     */
    private lateinit var placeHolder: String
    private lateinit var splashUrl: String
    /**
     * Starts at the same version name the success callback compares against, and is replaced by
     * the server's androidVersion before that comparison; forceUpdate shows this value in its
     * dialog.
     */
    private var updatedVersion: String = "1.1.5"
    private lateinit var childUrl: String
    /**
     * Becomes true when the server's version fails the version-name check and false when it
     * passes.
     */
    private var updateRequired: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_splash)
        statusBarLightMode(this, true)
        progressBar = findViewById(R.id.progress_bar)
        /**
         * ImageView for home screen background purpose
         */
        imgBackground = findViewById(R.id.img_bg)
        // Each matching asset overwrites the previous one, so if several splash files exist (say a
        // .png and a .jpg), the one listed last wins.
        for (child in assetManager.list("images") ?: emptyArray()) {
            if (child.startsWith("app_splash_screen") && child.endsWith(".png")) {
                childUrl = child
            } else if (child.startsWith("app_splash_screen") && child.endsWith(".jpg")) {
                childUrl = child
            } else if (child.startsWith("app_splash_screen") && child.endsWith(".jpeg")) {
                childUrl = child
            }
        }
        // The edition's own splash image wins only when getEditionSplashUrl finds one for a
        // logged-in or guest user; otherwise the bundled asset found above is used. If no matching
        // asset exists, childUrl was never assigned and reading it here throws.
        splashUrl = (getEditionSplashUrl() ?: "file:///android_asset/images/" + childUrl)
        Log.d(TAG, "onCreate: "+splashUrl)
        // Tints the indeterminate spinner grey; SRC_ATOP keeps the drawable's shape and replaces
        // only its colour.
        progressBar.indeterminateDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.md_grey_700), PorterDuff.Mode.SRC_ATOP)
        // The flag defaults to true, so on a run where it was never written the stored UserSession
        // rows are deleted; it is then set to false so later reads skip this.
        if (easyPreference.getBoolean("CLEAR_SESSION", true)) {
            RealmSingleton.deleteRealmTable(UserSession::class.java)
            easyPreference.addBoolean("CLEAR_SESSION", false)
        }
    }


    /**
     * From Lollipop on, lets the layout draw behind the status bar and colours that bar red.
     */
    private fun toolbarStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = ContextCompat.getColor(this, R.color.md_red_500)
        }
    }


    /**
     * Called from every onResume, so returning to this screen, for example from the store page,
     * runs the whole check again.
     */
    private fun initEditions() {
        if (isNetworkConnected) {
            generateNetworkCall()
        } else {

            // Offline with no stored editions, nothing further happens and the splash stays on
            // screen; with at least one stored edition the cached data drives the routing.
            val table = RealmSingleton.getTableCountAsInt(RMAppEdition::class.java)
            if (table != 0) {
                appProceedLogic()
            }
        }
    }

    /**
     * Check the app offline status in the app preferences
     */
    private fun checkAppOfflineStatus() {
        // Reads appPreferenceManager, not easyPreference; a null manager counts as 0, and any
        // value of 0 or less makes this method do nothing.
        if ((appPreferenceManager?.getInt("app_show_offline_image") ?: 0) > 0) {
            val logoImage = appPreferenceManager?.getString("app_offline_image")
            val appOfflineImageURL = ApiServiceUtil.makeUrl(appPreferenceManager, logoImage)
            if (!appOfflineImageURL.isNullOrEmpty()) {
                imgBackground.show()
                Glide.with(this)
                        .asBitmap()
                        .load(appOfflineImageURL)
                        .listener(object : RequestListener<Bitmap?> {
                            // If the offline image cannot be loaded, the splash image is shown
                            // instead (loaded after this callback, as Glide starts no load inside
                            // one) together with a dialog that cannot be dismissed; Retry
                            // starts the edition check again and Cancel behaves like Back.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                                imgBackground.post { visibleBackground() }
                                AlertDialog.Builder(this@AppSplashActivity)
                                        .setTitle(R.string.info)
                                        .setMessage(R.string.app_offline)
                                        .setPositiveButton(R.string.retry) { dialog, _ ->
                                            initEditions()
                                        }
                                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                                            onBackPressed()
                                        }
                                        .create()
                                        .apply {
                                            setCanceledOnTouchOutside(false)
                                            setCancelable(false)
                                            show()
                                        }
                                // Returning false lets Glide go on with its normal failure
                                // handling for the target.
                                return false
                            }

                            // On success the coordinator background turns white behind the offline
                            // image, and returning false lets Glide put the bitmap into
                            // imgBackground.
                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                val coordinatorLayout: CoordinatorLayout = findViewById(R.id.coordinator_layout)
                                coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this@AppSplashActivity, R.color.white))
                                return false
                            }
                        }).into(imgBackground)
            } else {
                // With no usable offline image URL, the normal splash is shown and the spinner
                // hidden, with no dialog.
                visibleBackground()
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Loads whatever onCreate chose as splashUrl, either the edition's own image or the bundled
     * asset.
     */
    private fun visibleBackground() {
        Log.d(TAG, "visibleBackground: "+splashUrl)
        loadImage(splashUrl)
    }

    /**
     * Uses the stored session for the selected edition to choose between onboarding and the home
     * page; with no edition preferences or no session, the user goes to edition selection instead.
     */
    private fun navigateToExhibitionSelection() {
        if (editionPreferences != null) {
            val defaultEditionId = editionPreferences.getInt("selected_app_edition_id", 0)
            // Finds the session whose appId equals the selected edition id; 0 is used when no
            // edition was ever selected.
            val userSession = RealmSingleton.selectRecordAsRealmModel(UserSession::class.java, "appId", defaultEditionId) as UserSession?
            val isProfileRegister = editionPreferences.getInt("profile_complete_b2b", 0)
            val registrationDetails = fetchRegistrationDetails()
            if (userSession != null) {
                easyPreference.addString("token", userSession.accessToken).save()
                val b2BStatus = registrationDetails?.b2bStatus ?: 0
                // Onboarding is chosen unless the details are missing, b2bStatus is 0, or both
                // b2bStatus and the profile flag are 1. For example, status 1 with flag 0 gives
                // true and opens onboarding, status 1 with flag 1 gives false and opens home, and
                // status 2 opens onboarding whatever the flag.
                val b2BProfileComplete = registrationDetails != null && b2BStatus != 0 && (b2BStatus != 1 || isProfileRegister != 1)
                if (b2BProfileComplete) {
                    val bundle = Bundle().apply {
                        putBoolean("is_initial_request", true)
                        putString(OnBoardingActivity.SELECTED_TIME_ZONE, getEventTimeZone())
                    }
                    navigateTo(OnBoardingActivity::class.java, bundle)
                } else {
                    navigateTo(HomePageActivity::class.java)
                }
                // The early return keeps the exhibition-selection navigation below from also
                // running once a session has been found.
                finish()
                return
            }
        }
        navigateTo(ExhibitionSelectionActivity::class.java)
        finish()
    }

    /**
     * Opens SplashActivity and closes this screen so Back does not return here.
     */
    private fun navigateToSplashActivity() {
        navigateTo(SplashActivity::class.java)
        finish()
    }

    /**
     * Takes this edition as the selection, with its event and edition ids set on
     * editionPreferences, then moves on to SplashActivity.
     */
    private fun setDefaultEdition(appEdition: RMAppEdition) {
        easyPreference.addInt("selected_app_edition_id", appEdition.id).save()
        editionPreferences.eventId = appEdition.eventId
        editionPreferences.editionId = appEdition.editionId
        // An edition without a nested edition object, or without a time zone, falls back to
        // "Asia/Dubai".
        val timeZone = appEdition.edition.let {
            it?.timeZone ?: "Asia/Dubai"
        }
        easyPreference.addString("event_time_zone", timeZone).save()
        // Reads the value back from the preference just written, so DateTimeUtil uses the same
        // zone that was stored.
        DateTimeUtil.getInstance().timeZone = easyPreference.getString("event_time_zone", "Asia/Dubai")
        navigateTo(SplashActivity::class.java)
        finish()
    }

    /**
     * Requests the app configuration from the server; the reply drives either the forced update
     * dialog or the Realm refresh that leads to navigation.
     */
    private fun generateNetworkCall() {
        if (isNetworkConnected) {
            val authAppRequest = AuthAppRequest()
            val tag = "AuthApp"
            Log.d(tag, authAppRequest.toString())
            val reposnseGenerator = NetworkController.getInstance().apiMethods.authApp(authAppRequest)
            NetworkController.getInstance().NetworkCall(reposnseGenerator, object : IApiResponse<BaseResponse<AuthAppData>> {
                override fun onSuccess(successResult: BaseResponse<AuthAppData>) {
                    // The server's Android version is stored first so forceUpdate can show it if
                    // the check below fails.
                    updatedVersion = successResult.data.app.androidVersion
                    // Only when this check passes are the URLs, flags and editions saved;
                    // otherwise nothing is stored and the update dialog blocks the screen.
                    if (CompareVersionName("1.1.5", updatedVersion).isLatestVersionName) {
                        updateRequired = false
                        if (successResult.data.storageUrl.endsWith("/", true)) {
                            easyPreference.addString("storage_url", successResult.data.storageUrl).save()
                        } else {
                            easyPreference.addString("storage_url", successResult.data.storageUrl + "/").save()
                        }
                        if (successResult.data.b2bBaseUrl.endsWith("/", true)) {
                            easyPreference.addString("b2b_base_url", successResult.data.b2bBaseUrl).save()
                        } else {
                            easyPreference.addString("b2b_base_url", successResult.data.b2bBaseUrl + "/").save()
                        }
                        if (successResult.data.abstractBaseUrl.endsWith("/", true)) {
                            easyPreference.addString("abstract_base_url", successResult.data.abstractBaseUrl).save()
                        } else {
                            easyPreference.addString("abstract_base_url", successResult.data.abstractBaseUrl + "/").save()
                        }
                        easyPreference.addInt("app_status", successResult.data.app.status).save()
                        easyPreference.addInt("app_show_offline_image", successResult.data.app.showOfflineImage).save()
                        easyPreference.addString("app_offline_image", successResult.data.app.offlineImage).save()
                        // The editions arrive beside the app object and are attached to it so a
                        // single insert stores them together.
                        successResult.data.app.editionRealmList = successResult.data.appEditions
                        // Copies each edition's editionId onto its nested event and CPD
                        // configuration, so those records carry their edition's id once stored;
                        // null children are skipped.
                        for (edition in successResult.data.app.editionRealmList) {
                            edition.event?.editionId = edition.editionId
                            edition.cpdConfiguration?.editionId = edition.editionId
                        }
                        // Routing happens only after this save completes, inside its callback.
                        saveDataInRealmDB(successResult.data.app)
                    } else {
                        updateRequired = true
                        // Showing a dialog on an activity that is finishing would fail, since its
                        // window is being removed.
                        if (!isFinishing) {
                            forceUpdate(updatedVersion)
                        }
                    }
                }

                // Server-side failures show the error's own message, or the generic "failed" text
                // when there is none; any other error shows its localized message as a toast.
                override fun onError(failureResult: Throwable) {
                    Log.d(TAG, "onError: " + failureResult)
                    if (failureResult is FailureException) {
                        val error = failureResult.error
                        val errorMsg = error?.message ?: getString(R.string.failed)
                        showCustomMessage(errorMsg, false)
                    } else {
                        showToastMessage(failureResult.localizedMessage)
                    }
                }
            })
        } else {
            customToast("Internet Not Connected!!", Toast.LENGTH_SHORT, false)
        }
    }

    // Save data To Realm

    private fun saveDataInRealmDB(response: RMApp) {

        // The three tables wiped before the fresh app data is inserted, so editions missing from
        // the new reply do not linger.
        val classArray = ArrayList<Class<out RealmModel>>()
        classArray.add(RMApp::class.java)
        classArray.add(RMAppEdition::class.java)
        classArray.add(RMEvent::class.java)

        RealmSingleton.deleteFromRealm(classArray)

        RealmSingleton.insertObjectAsync(response, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                // Checks whether the previously selected edition still exists in the data just
                // saved.
                val defaultSelection = easyPreference.getInt("selected_app_edition_id", 0)
                val selectedEdition = RealmSingleton.selectRecordAsJavaModel(RMAppEdition::class.java, "id", defaultSelection)
                // If it is gone, the local login state is cleared before routing continues with
                // the new data.
                if (selectedEdition == null) {
                    localLogoutWithoutLogin()
                }
                appProceedLogic()
            }

            // On a failed insert only a toast is shown and no navigation follows.
            override fun onFailed(error: Throwable) {
                error.printStackTrace()
                showToastMessage(error.localizedMessage)
            }
        })
    }

    /**
     *this method will proceed which logic should apply,according to the result
     */
    private fun appProceedLogic() {
        // A positive offline-image flag from the last server reply sends control to the offline
        // image handling instead of edition routing.
        if (easyPreference.getInt("app_show_offline_image", 0) > 0) {
            checkAppOfflineStatus()
        } else {
            // Only editions whose status is 1 count as active.
            val listOfActiveEdition = RealmSingleton.fetchAsMutableListActiveOnly(RMAppEdition::class.java, "status", 1)
            try {
                // With one active edition it is selected automatically; with two or more the
                // splash is shown and the user is routed after a delay; exceptions from these
                // branches are printed and then ignored.
                when (listOfActiveEdition.size) {
                    0 -> {
                        setDefaultEdition(listOfActiveEdition[0])
                    }
                    1 -> {
                        storeActiveEditionPreferences(listOfActiveEdition[0])
                    }
                    else -> {
                        visibleBackground()
                        // Keeps the splash image visible for three seconds before moving on; the
                        // handler uses the looper of the thread calling appProceedLogic.
                        Handler().postDelayed({
                            navigateToExhibitionSelection()
                        }, 3000)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the edition's id, event id and edition id in easyPreference, sets its time zone
     * (defaulting to "Asia/Dubai"), and then opens SplashActivity.
     */
    private fun storeActiveEditionPreferences(appEdition: RMAppEdition) {
        easyPreference.addInt("selected_app_edition_id", appEdition.id).save()
        easyPreference.addInt("event_id", appEdition.eventId).save()
        easyPreference.addInt("edition_id", appEdition.editionId).save()
        val timeZone = appEdition.edition.let {
            it?.timeZone ?: "Asia/Dubai"
        }
        easyPreference.addString("event_time_zone", timeZone).save()
        DateTimeUtil.getInstance().timeZone = easyPreference.getString("event_time_zone", "Asia/Dubai")
        navigateTo(SplashActivity::class.java)
        finish()
    }

    /**
     * Loads the given URL into the background view over a white placeholder; disk caching is set
     * to DATA, which keeps the fetched source data.
     */
    private fun loadImage(logoUrl: String) {
        val requestBuilder = Glide.with(applicationContext)
                .asBitmap()
                .load(logoUrl)
                .placeholder(R.color.white)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        Log.e(TAG, "####onLoadFailed " + e?.message)
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        Log.i(TAG, "####onResourceReady")
                        // Only these endings, or any URL starting with http, make the view visible
                        // and stretched to fill it with no padding; any other URL keeps the view's
                        // current visibility, scale type and padding.
                        logoUrl.let {
                            if (it.endsWith("app_splash_screen.png") ||
                                    it.endsWith("app_splash_screen.jpg") ||
                                    it.endsWith("app_splash_screen.jpeg") ||
                                    it.startsWith("http") ||
                                    it.startsWith("https")) {
                                imgBackground.show()
                                imgBackground.scaleType = ImageView.ScaleType.FIT_XY
                                val imgPadding = DensityUtils.dpToPx(0)
                                imgBackground.setPadding(imgPadding, imgPadding, imgPadding, imgPadding)
                            }
                        }
                        return false
                    }
                }).diskCacheStrategy(DiskCacheStrategy.DATA)

        // Starting the load with into means the bitmap goes into imgBackground whether or not the
        // branch above ran, because both listener methods return false.
        requestBuilder.into(imgBackground)
    }

    /**
     * Loads the bundled header icon centred with 32 dp padding on every side, unlike the splash,
     * which fills the view.
     */
    private fun loadImage() {
        placeHolder = "file:///android_asset/images/icon_header.png"

        val requestBuilder = Glide.with(applicationContext)
                .asBitmap()
                .load(placeHolder)
                .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                Log.d("ResourceFailed", "onResourceReady")
                return false;
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                Log.d("ResourceReady", "onResourceReady")
                imgBackground.show()
                imgBackground.scaleType = ImageView.ScaleType.FIT_CENTER
                val imgPadding = DensityUtils.dpToPx(32)
                imgBackground.setPadding(imgPadding, imgPadding, imgPadding, imgPadding)

                return false;
            }
        })
        requestBuilder.into(imgBackground)
    }

    /**
     * Edition routing starts here rather than in onCreate, so it runs on first display and again
     * on every return to this screen.
     */
    override fun onResume() {
        super.onResume()
        initEditions()
    }


    /**
     * versionNumber will show in dialog
     * @param updatedVersion
     */
    private fun forceUpdate(updatedVersion: String) {
        // The app_update string is formatted with the app name first and the new version second.
        val update = getString(R.string.app_update)
        val app_name = getString(R.string.app_name)
        val format = String.format(update, app_name, updatedVersion)
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.update)
                .setMessage(format)
                .setPositiveButton(R.string.update) { _, _ -> openPlayStore() }
                .create()
                .apply {
                    // The dialog cannot be dismissed, so its only way forward is the update
                    // button; returning from the store triggers onResume, which checks the version
                    // again.
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                    show()
                }

    }

    /**
     * Opens this package's store listing through a market link.
     */
    private fun openPlayStore() {
        try {
            // Without a store app to take the market link, the catch opens the store's web page.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    /**
     * Splash image of the selected edition, only for logged-in or guest users
     */
    private fun getEditionSplashUrl(): String? {
        // With no selection stored, the id 0 is used for the lookup.
        val defaultAppEditionId = easyPreference.getInt("selected_app_edition_id", 0)
        var editionSplashUrl: String? = null

        // The lookup and the login checks run inside a Realm transaction; the result is copied out
        // through editionSplashUrl.
        RealmSingleton.realm.executeTransaction { realm ->
            val edition = realm.where(RMAppEdition::class.java).equalTo("id", defaultAppEditionId).findFirst()
            val isUserLoggedIn = easyPreference.getBoolean("is_user_logged_in", false)
            val isGuestUser = easyPreference.getBoolean("is_guest_user", false)
            if (edition != null) {
                // Users who are neither logged in nor guests get null, so onCreate falls back to
                // the bundled asset.
                if (isUserLoggedIn || isGuestUser)
                    editionSplashUrl = ApiServiceUtil.makeUrl(appPreferenceManager, edition.splashScreen)
            }

        }

        return editionSplashUrl
    }
}
