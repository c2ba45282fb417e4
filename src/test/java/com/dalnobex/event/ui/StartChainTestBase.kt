package com.dalnobex.event.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.dalnobex.event.utils.EasyPreference
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Drives the app from its launcher activity, one started activity after the other. */
abstract class StartChainTestBase : BackendTestBase() {

    @Before
    fun clearAppState() {
        // These static flags outlive a test in the same process, so each test starts them as a
        // fresh app would.
        AppConstants.syncInProcess = false
        LoginActivity.forceRefresh = false // set by a login from a prompt, it would reach the homes of earlier tests
    }

    /**
     * A tutorial left showing animates on, and its frames lay out this test's screens while the next
     * test's application is being set up, which throws there; taken off its window, it stops.
     */
    @After
    fun removeTutorials() {
        // Root views are read from WindowManagerGlobal's private list; toList copies the children
        // first, because removing a view while walking the live sequence would skip the next one.
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filterIsInstance<ViewGroup>()
            .forEach { root -> root.children.filterIsInstance<TapTargetView>().toList().forEach(root::removeView) }
    }

    /** Runs the looper and its clock until [done]; returns the last activity started meanwhile. */
    protected fun runUntil(timeoutMs: Long = 15_000, failOnTimeout: Boolean = true, done: () -> Boolean): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + timeoutMs
        var started: Intent? = null
        while (true) {
            // Moving the looper's clock by 100 ms lets delayed posts, such as splash timers, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Drains every activity started during this step, keeping only the last one.
            generateSequence { app.nextStartedActivity }.forEach { started = it }
            if (done()) return started
            // On timeout this throws when failOnTimeout is set; otherwise it returns what was
            // started.
            if (System.currentTimeMillis() >= end) return started.also { check(!failOnTimeout) { "timed out" } }
            // A short real pause lets background threads, such as network calls, move on between
            // steps.
            Thread.sleep(10)
        }
    }

    /** Lets the app run for [ms]; returns the last activity started meanwhile. */
    protected fun settle(ms: Long): Intent? = runUntil(ms, false) { false }

    /** The activity [activity] opens as it finishes. */
    protected fun next(activity: Activity): Activity = launch(runUntil { activity.isFinishing }!!)

    /**
     * Class.forName gives a Class<*>, so the cast to an activity class is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    protected fun launchApp(): Activity = Robolectric.buildActivity(AppSplashActivity::class.java).setup().get()

    /** Splash, the edition named [edition], its splash (data download), then the login screen. */
    protected fun openLogin(edition: String = "Dermatology Congress 2026"): LoginActivity {
        // The launcher splash finishes into the edition choice.
        val choice = next(launchApp())
        // The editions arrive from the backend after the screen is up.
        runUntil { choice.findText(edition) != null }
        choice.findText(edition)!!.tap()
        // The choice finishes into the edition's splash, and that splash finishes into login.
        return next(next(choice)) as LoginActivity
    }

    protected fun LoginActivity.type(email: String, regNo: String) {
        findViewById<EditText>(R.id.edit_email).setText(email)
        findViewById<EditText>(R.id.edit_reg_no).setText(regNo)
    }

    /** Logs in (a guest when [email] is null) and returns home once its first sync is done. */
    protected fun loginToHome(email: String? = null, regNo: String = ""): HomePageActivity {
        val login = openLogin()
        if (email == null) login.findViewById<View>(R.id.text_continue_guest).performClick()
        else {
            login.type(email, regNo)
            login.findViewById<View>(R.id.btn_login).performClick()
        }
        val home = next(login) as HomePageActivity
        // The first sync starts on home; this waits for its flag to clear.
        runUntil { !AppConstants.syncInProcess }
        // One more 100 ms step runs the UI work posted as the sync ended.
        runUntil { true }
        return home
    }

    protected val preferences get() = EasyPreference.with(RuntimeEnvironment.getApplication())

    protected fun toastText(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** The shown view whose text is [text], if any. */
    protected fun Activity.findText(text: String): View? = window.decorView.texts().firstOrNull { it.text.toString() == text }

    /** Clicks the view, or the nearest of its parents that takes clicks (a list row around a text). */
    protected fun View.tap(): Boolean = if (isClickable || parent !is View) performClick() else (parent as View).tap()

    /** Taps the side menu's item [title], as a user does. */
    protected fun HomePageActivity.tapSideMenu(title: String) {
        val menu = findViewById<NavigationView>(R.id.navigation_view).menu
        // performIdentifierAction runs the item's handler as a tap on it would, with no flags.
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId, 0)
    }

    /** Whether a first-time tutorial (TapTargetView) lies over the screen. */
    protected fun Activity.tutorialShows() = (window.decorView as ViewGroup).children.any { it is TapTargetView }

    /** Whether [view] ends above home's bottom bar as it is drawn. */
    protected fun HomePageActivity.endsAboveBar(view: View): Boolean {
        // Index 1 of the screen location is the y coordinate.
        val top = { v: View -> IntArray(2).also { v.getLocationOnScreen(it) }[1] }
        return top(view) + view.height <= top(findViewById(R.id.bottom_navigation))
    }

    /**
     * Hidden views and everything under them are skipped, and blank texts never count as shown.
     */
    protected fun View.texts(): List<TextView> = when {
        !isShown -> emptyList()
        this is TextView -> if (text.isNullOrBlank()) emptyList() else listOf(this)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
