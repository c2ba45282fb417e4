/*
 * Gives every fragment the host BaseActivity's session values, colours, toolbars, messages,
 * progress and navigation, mostly by forwarding to baseActivity. The host is remembered in
 * onAttach, so baseActivity still answers after the fragment leaves; preferences use the
 * application context for the same reason. A fragment may pin its own primary colour or edition,
 * which then takes precedence over the host's and is passed on to the themed toolbar. Bottom bar
 * calls go to the host, whose open methods do nothing unless the host overrides them.
 */
package com.dalnobex.event.ui.base

import com.dalnobex.event.enums.EnumAppBarState
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.utils.EasyPreference

/**
 * Base of every fragment: the host BaseActivity's session values, theme and helpers, plus the
 * host's bottom bar. Values read both as properties and as getX() are declared in both forms.
 */
abstract class BaseFragment : Fragment(), IBaseView, IDataManager {
    /**
     * Null means use the host's value; the setters below fill these for this fragment only.
     */
    private var ownPrimaryColor: Int? = null
    private var ownAppEdition: RMAppEdition? = null

    /**
     * Kept after detach and never cleared, so baseActivity keeps returning this activity to late
     * callbacks.
     */
    private var attachedActivity: BaseActivity? = null

    /** The activity this fragment was attached to, also for callbacks posted for later that run after it has left. */
    val baseActivity: BaseActivity get() = attachedActivity ?: requireActivity() as BaseActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a BaseActivity leaves this null. baseActivity then falls back to
        // requireActivity and the cast, which throws.
        attachedActivity = context as? BaseActivity
    }

    /** The host's colour unless this fragment set its own. */
    var mPrimaryColor: Int
        get() = ownPrimaryColor ?: (activity as? BaseActivity)?.mPrimaryColor ?: Color.BLACK
        set(value) {
            // Pins the colour for this fragment. Unpinned reads use activity rather than the
            // remembered host, so a detached fragment gets black.
            ownPrimaryColor = value
        }
    /**
     * Always the host's value; a pinned primary colour does not change it.
     */
    val mActionColor: Int get() = baseActivity.mActionColor
    /**
     * Unpinned reads go to the host's lateinit edition and throw before the host has applied a
     * theme.
     */
    var mAppEdition: RMAppEdition
        get() = ownAppEdition ?: baseActivity.mAppEdition
        set(value) {
            ownAppEdition = value
        }

    /** The app's preferences, also for callbacks that come after the fragment has left its activity. */
    @get:JvmName("easyPreference") val easyPreference: EasyPreference.Builder by lazy { EasyPreference.with(MyApp.getMyAppContext()) }
    /**
     * Built from the application context, so it works without an attached activity.
     */
    override val appPreferenceManager: AppPreferences by lazy { AppPreferences(MyApp.getMyAppContext()) }
    /**
     * Shares the host's database, which opens on first access.
     */
    override val sqLiteDatabase: SQLiteDatabase get() = baseActivity.sqLiteDatabase
    val editionPreferences: AppPreferences @JvmName("editionPreferences") get() = appPreferenceManager
    val editionID: Int @JvmName("editionID") get() = baseActivity.editionID
    val eventID: Int get() = appPreferenceManager.eventId
    val registrationNumber: Int @JvmName("registrationNumber") get() = baseActivity.registrationNumber
    val appToken: String @JvmName("appToken") get() = baseActivity.appToken
    val appUniqueId: String get() = baseActivity.appUniqueId
    val b2BBaseURL: String get() = baseActivity.b2BBaseURL
    val selectedTimeZone: String @JvmName("selectedTimeZone") get() = baseActivity.selectedTimeZone
    val isLoggedIn: Boolean get() = baseActivity.isLoggedIn
    override val isNetworkConnected: Boolean get() = baseActivity.isNetworkConnected
    /**
     * Reads the host's bottomBarHidden, which is false unless the host overrides it.
     */
    val bottomBarVisibilityState: Boolean @JvmName("bottomBarVisibilityState") get() = baseActivity.bottomBarHidden
    var appBarState: EnumAppBarState = EnumAppBarState.EXPANDED

    fun getEasyPreference() = easyPreference
    fun getEditionPreferences() = editionPreferences
    fun getEditionID() = editionID
    fun getRegistrationNumber() = registrationNumber
    fun getAppToken() = appToken
    fun getSelectedTimeZone() = selectedTimeZone
    fun getBottomBarVisibilityState() = bottomBarVisibilityState
    /**
     * Renamed because the JVM getter of isNetworkConnected would have the same signature.
     */
    @JvmName("checkNetworkConnected") fun isNetworkConnected() = isNetworkConnected
    fun selectedAppEditionID() = baseActivity.selectedAppEditionId

    /**
     * Passes this fragment's mPrimaryColor, so a pinned colour themes the toolbar.
     */
    fun createThemedToolbar(toolbar: Toolbar, titleView: TextView, title: CharSequence?, showBack: Boolean) =
        baseActivity.createThemedToolbar(toolbar, titleView, title, showBack, mPrimaryColor)

    /**
     * Same as above with showBack and title in the other order.
     */
    fun createThemedToolbar(toolbar: Toolbar, titleView: TextView, showBack: Boolean, title: CharSequence?) =
        createThemedToolbar(toolbar, titleView, title, showBack)

    fun createThemedToolbar(toolbar: Toolbar, titleView: TextView, backButton: View, title: CharSequence?, showBack: Boolean) =
        baseActivity.createThemedToolbar(toolbar, titleView, backButton, title, showBack)

    fun createToolbarWithToggle(toolbar: Toolbar, titleView: TextView, loginButton: TextView, title: CharSequence?) =
        baseActivity.createToolbarWithToggle(toolbar, titleView, loginButton, title)

    /** Reloads the screen's data; pages of a pager override it. */
    open fun refreshPage() {}

    fun hideBottomBar() = setBottomBarHidden(true)

    fun showBottomBar() = setBottomBarHidden(false)

    /**
     * Renamed so the JVM name does not clash with a setter for a property of the same name.
     */
    @JvmName("setHostBottomBarHidden") fun setBottomBarHidden(hidden: Boolean) = baseActivity.setBottomBarHidden(hidden)

    fun setBottomBarAutoHide(autoHide: Boolean) = baseActivity.setBottomBarAutoHide(autoHide)

    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Keeps screenshots (and the recents thumbnail) from showing this screen, e.g. the e-badge. */
    fun disableScreenShot() = baseActivity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

    /**
     * FLAG_SECURE applies to the whole activity window, so it stays on for other fragments until
     * this runs.
     */
    fun enableScreenShot() = baseActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)

    fun navigateTo(cls: Class<*>, bundle: Bundle? = null, requestCode: Int = -1) {
        val intent = android.content.Intent(requireContext(), cls)
        bundle?.let { intent.putExtras(it) }
        // Started from the fragment, so a result for requestCode comes back to this fragment's
        // onActivityResult.
        if (requestCode == -1) startActivity(intent) else startActivityForResult(intent, requestCode)
    }

    fun navigateTo(cls: Class<*>, requestCode: Int) = navigateTo(cls, null, requestCode)

    override fun showCustomMessage(message: String?, isSuccess: Boolean) = baseActivity.showCustomMessage(message, isSuccess)

    override fun showToastMessage(message: String?) = baseActivity.showToastMessage(message)

    override fun showToastMessage(@StringRes resId: Int) = baseActivity.showToastMessage(resId)

    override fun showProgressDialog(message: String?) = baseActivity.showProgressDialog(message)

    fun showProgressDialog(@StringRes resId: Int) = baseActivity.showProgressDialog(resId)

    /**
     * Uses activity with a safe cast, so once detached this does nothing instead of throwing as
     * the show calls can.
     */
    override fun hideProgressDialog() {
        (activity as? BaseActivity)?.hideProgressDialog()
    }

    override fun getStringRes(@StringRes resId: Int): String = getString(resId)

    /** Leaves the screen: the host pops this fragment or finishes. */
    override fun closeActivity() = baseActivity.onBackPressed()

    /**
     * Forwards to the host, which clears the session, opens login and finishes.
     */
    override fun forceLogOut(message: String) = baseActivity.forceLogOut(message)

    override fun navigateToExSelectionAffinity() = baseActivity.navigateToExSelectionAffinity()
}
