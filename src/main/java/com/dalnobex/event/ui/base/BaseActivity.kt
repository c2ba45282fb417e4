/*
 * Holds what every screen shares: session and edition values read from the preference file, the
 * login registration cached from Realm, and the edition theme. It also sets up toolbars and
 * provides messages, a single progress dialog, navigation and logout. onCreate reads the selected
 * edition id. getAppEditionDetail later loads that edition from Realm, and onApplyTheme sets the
 * edition and colours, which stay black until then. Logout removes the session keys and
 * UserSession rows and resets the cached registration, so the next read of loginDetail looks it up
 * again.
 */
package com.dalnobex.event.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.user.UserSession
import com.dalnobex.event.utils.EasyPreference
import com.dalnobex.event.utils.customToast
import io.realm.RealmModel

/**
 * Base of every screen: session values from the preference file, the selected edition's theme
 * (getAppEditionDetail -> onApplyTheme), toolbars, messages, progress and navigation.
 * Values that callers read both as properties and as getX() are declared in both forms.
 */
abstract class BaseActivity : AppCompatActivity(), IBaseView, IDataManager {
    /**
     * Black until onApplyTheme sets the edition colours; a screen that never applies a theme keeps
     * black.
     */
    var mPrimaryColor = Color.BLACK
    var mActionColor = Color.BLACK
    /**
     * Set only by onApplyTheme. Reading mAppEdition, appEdition or getAppEdition before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAppEdition: RMAppEdition
    /**
     * Read from preferences in onCreate. The no-argument getAppEditionDetail themes with this id,
     * so call it after super.onCreate.
     */
    var selectedAppEditionId = 0
    /**
     * Cache for loginDetail. It is filled on the first Realm lookup that finds a row and cleared
     * by setLoginDetail(null) or logout.
     */
    private var mLoginDetail: RMRegistration? = null
    /**
     * One dialog per screen, created on the first show and reused for every later message.
     */
    private var progressDialog: ProgressDialog? = null

    val easyPreference: EasyPreference.Builder by lazy { EasyPreference.with(this) }
    override val appPreferenceManager: AppPreferences by lazy { AppPreferences(this) }
    val editionPreferences: AppPreferences get() = appPreferenceManager
    /**
     * The database is opened or created on first access, not in onCreate.
     */
    override val sqLiteDatabase: SQLiteDatabase by lazy { openOrCreateDatabase("app.db", MODE_PRIVATE, null) }
    val assetManager: AssetManager get() = assets

    val primaryColor: Int @JvmName("primaryColor") get() = mPrimaryColor
    val actionColor: Int get() = mActionColor
    val appEdition: RMAppEdition @JvmName("appEdition") get() = mAppEdition
    val editionID: Int @JvmName("editionID") get() = easyPreference.getInt("edition_id", 0)
    val registrationNumber: Int @JvmName("registrationNumber") get() = appPreferenceManager.registrationNumber
    /**
     * With no stored zone the fixed fallback zone is used, and selectedTimeZone in turn falls back
     * to this value.
     */
    val eventTimeZone: String @JvmName("eventTimeZone") get() = easyPreference.getString("event_time_zone", null) ?: "Asia/Dubai"
    /**
     * A missing token reads as empty text, never null.
     */
    val appToken: String @JvmName("appToken") get() = easyPreference.getString("token", "") ?: ""
    val appUniqueId: String get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    val abstractBaseUrl: String get() = easyPreference.getString("abstract_base_url", "") ?: ""
    val b2BBaseURL: String get() = easyPreference.getString("b2b_base_url", "") ?: ""
    val selectedTimeZone: String @JvmName("selectedTimeZone") get() = easyPreference.getString("selected_time_zone", null) ?: eventTimeZone
    val isLoggedIn: Boolean get() = easyPreference.getBoolean("is_user_logged_in", false)
    /**
     * Only a stored status of exactly 1 allows access; an absent value or any other number denies
     * it.
     */
    val isB2BAccessAllowed: Boolean @JvmName("b2bAccessAllowed") get() = easyPreference.getInt("status_b2b", 0) == 1
    val userType: String get() = easyPreference.getString("USER_TYPE", EnumMobilePersona.GUEST.string) ?: EnumMobilePersona.GUEST.string

    /** The logged-in registration, or an empty one for guests. */
    val loginDetail: RMRegistration
        /**
         * The cache wins. Otherwise the Realm row for registrationNumber is cached when found. A
         * guest gets a new empty RMRegistration on every uncached read, so a later login is still
         * looked up.
         */
        @JvmName("loginDetail") get() = mLoginDetail
            ?: RealmSingleton.selectRecordAsJavaModel(RMRegistration::class.java, "registrationId", registrationNumber)
                ?.also { mLoginDetail = it } ?: RMRegistration()

    /** Reading it loads the selected edition and applies its theme (callers use it as a statement). */
    val appEditionDetail: Unit @JvmName("appEditionDetail") get() = getAppEditionDetail()

    /**
     * True only when an active network exists and reports itself connected; no network gives
     * false.
     */
    override val isNetworkConnected: Boolean
        get() {
            val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }

    fun getPrimaryColor() = mPrimaryColor
    fun getAppToken() = appToken
    fun getAppEdition() = mAppEdition
    fun getEditionID() = editionID
    fun getRegistrationNumber() = registrationNumber
    fun getEventTimeZone() = eventTimeZone
    fun getSelectedTimeZone() = selectedTimeZone
    fun getLoginDetail() = loginDetail
    fun isB2BAccessAllowed() = isB2BAccessAllowed
    fun storageUrl(): String = appPreferenceManager.storageUrl
    fun isRtl() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun setLoginDetail(registration: RMRegistration?) {
        mLoginDetail = registration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedAppEditionId = easyPreference.getInt("selected_app_edition_id", 0)
    }

    fun getAppEditionDetail() = getAppEditionDetail(selectedAppEditionId)

    /** Loads the edition from Realm and themes the screen with it; nothing happens when it is not stored. */
    fun getAppEditionDetail(editionId: Int) {
        // With no stored edition, the colours and edition stay as they were.
        val edition = RealmSingleton.selectRecordAsJavaModel(RMAppEdition::class.java, "id", editionId) ?: return
        onApplyTheme(edition)
    }

    /**
     * Overrides should call super; otherwise mAppEdition stays unset and the colours stay black.
     */
    open fun onApplyTheme(appEdition: RMAppEdition) {
        mAppEdition = appEdition
        mPrimaryColor = appEdition.getPrimaryColorInt()
        // Any failure to parse the action colour, for example a blank value, falls back to the
        // primary colour.
        mActionColor = try { Color.parseColor(appEdition.actionColor) } catch (e: Exception) { mPrimaryColor }
    }

    /** The registration details stored at login, null for guests. */
    fun fetchRegistrationDetails(): ProfileDetail? =
        easyPreference.getObject("user_registration_data", ProfileDetail::class.java)

    /**
     * The color parameter lets fragments pass their own primary colour; the default is the host's.
     */
    fun createThemedToolbar(toolbar: Toolbar, titleView: TextView, title: CharSequence?, showBack: Boolean, color: Int = mPrimaryColor) {
        themeToolbar(toolbar, titleView, title, color)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        // Tinting runs after home-as-up is enabled, so the icon that step adds is the one tinted;
        // a missing icon is skipped.
        toolbar.navigationIcon?.let { DrawableCompat.setTint(DrawableCompat.wrap(it).mutate(), Color.WHITE) }
    }

    fun createThemedToolbar(toolbar: Toolbar, titleView: TextView, backButton: View, title: CharSequence?, showBack: Boolean) {
        themeToolbar(toolbar, titleView, title, mPrimaryColor)
        // This form uses a separate back view instead of the toolbar's up icon, shown or removed
        // according to showBack.
        backButton.visibility = if (showBack) View.VISIBLE else View.GONE
        backButton.setOnClickListener { onBackPressed() }
    }

    /** Home toolbar: edition title and the login button in the edition's colour. */
    fun createToolbarWithToggle(toolbar: Toolbar, titleView: TextView, loginButton: TextView, title: CharSequence?) {
        themeToolbar(toolbar, titleView, title, mPrimaryColor)
        loginButton.setTextColor(mPrimaryColor)
    }

    private fun themeToolbar(toolbar: Toolbar, titleView: TextView, title: CharSequence?, color: Int) {
        // The toolbar becomes the action bar first, with its own title hidden; titleView carries
        // the title instead.
        setUpEmptyToolBar(toolbar)
        toolbar.setBackgroundColor(color)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        titleView.text = title
        titleView.setTextColor(Color.WHITE)
    }

    fun setToolbarBackButtonIcon(toolbar: Toolbar, @DrawableRes icon: Int, @ColorRes color: Int) {
        setUpToolbar(toolbar)
        // An unknown drawable leaves the default up icon in place.
        val drawable = ContextCompat.getDrawable(this, icon) ?: return
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), ContextCompat.getColor(this, color))
        toolbar.navigationIcon = drawable
    }

    fun setUpToolbar(toolbar: Toolbar) {
        setUpEmptyToolBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun setUpEmptyToolBar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /** Bottom bar of the host screen; the home host overrides these. */
    open val bottomBarHidden: Boolean get() = false

    open fun setBottomBarHidden(hidden: Boolean) {}

    open fun setBottomBarAutoHide(autoHide: Boolean) {}

    override fun showCustomMessage(message: String?, isSuccess: Boolean) {
        customToast(message, Toast.LENGTH_LONG, isSuccess)
    }

    override fun showToastMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showToastMessage(@StringRes resId: Int) = showToastMessage(getString(resId))

    override fun showProgressDialog(message: String?) {
        // No dialog is shown for a finishing screen, whose window may already be going away.
        if (isFinishing) return
        // The dialog is created once and is not cancelable, so only hideProgressDialog closes it.
        val dialog = progressDialog ?: ProgressDialog(this).apply { setCancelable(false) }.also { progressDialog = it }
        dialog.setMessage(message)
        dialog.show()
    }

    fun showProgressDialog(@StringRes resId: Int) = showProgressDialog(getString(resId))

    override fun hideProgressDialog() {
        // Does nothing when no dialog exists or it is not showing.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun getStringRes(@StringRes resId: Int): String = getString(resId)

    fun showInfoDialog(message: String?) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    /**
     * A requestCode of -1, the default, starts the screen without expecting a result; any other
     * value starts it for a result with that code.
     */
    fun navigateTo(cls: Class<*>, bundle: Bundle? = null, requestCode: Int = -1) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        if (requestCode == -1) startActivity(intent) else startActivityForResult(intent, requestCode)
    }

    fun navigateTo(cls: Class<*>, requestCode: Int) = navigateTo(cls, null, requestCode)

    override fun closeActivity() = finish()

    /** Back to edition selection, as a fresh task. */
    override fun navigateToExSelectionAffinity() {
        // The task is cleared, so going back from edition selection does not return here.
        startActivity(Intent().setClassName(this, EXHIBITION_SELECTION_SCREEN)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Ends the session and opens the login screen, which shows message. */
    override fun forceLogOut(message: String) {
        // The session is cleared before the login screen starts, so it opens logged out; finish
        // ends this screen as well.
        localLogoutWithoutLogin()
        startActivity(Intent().setClassName(this, LOGIN_SCREEN)
            .putExtra("force_log_out", true).putExtra("force_log_out_msg", message)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /** Drops the stored session (preferences and UserSession rows) without opening the login screen. */
    fun localLogoutWithoutLogin() {
        // Edition keys such as edition_id and selected_app_edition_id are not in SESSION_KEYS, so
        // the chosen edition survives logout.
        SESSION_KEYS.forEach { easyPreference.remove(it) }
        // The removals take effect only once save runs.
        easyPreference.save()
        // The next read of loginDetail goes to Realm again.
        mLoginDetail = null
        RealmSingleton.deleteFromRealm(arrayListOf<Class<out RealmModel>>(UserSession::class.java))
    }

    override fun onDestroy() {
        // The dialog is closed before the window goes away, which avoids a leaked-window error.
        hideProgressDialog()
        super.onDestroy()
    }

    companion object {
        /** Screens reached by name: they extend this class, so naming them here would be circular. */
        private const val LOGIN_SCREEN = "com.dalnobex.event.ui.login.LoginActivity"
        private const val EXHIBITION_SELECTION_SCREEN = "com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity"
        /**
         * Every preference key of the login session; logout removes each of these.
         */
        private val SESSION_KEYS = listOf(
            "token", "USER_TYPE", "USER_SESSION_DETAILS", "user_registration_data", "is_user_logged_in",
            "is_guest_user", "exhibitor_id", "reg_no", "MOBILE_PERSONA", "status_b2b", "profile_complete_b2b", "b2bProfileStatus"
        )

        /** Dark status bar icons; with updateViewBackgroundToDefault the bar also turns white. */
        @JvmStatic
        fun statusBarLightMode(activity: Activity, updateViewBackgroundToDefault: Boolean) {
            // The light-status flag is added to the current flags, keeping any others that are
            // set.
            val decor = activity.window.decorView
            @Suppress("DEPRECATION")
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            if (updateViewBackgroundToDefault) activity.window.statusBarColor = Color.WHITE
        }
    }
}
