package com.dalnobex.event

import android.app.Dialog
import android.os.Looper
import backend.BackendStandIn
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.application.MyApp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/** Runs the app with the backend stand-in on a free local port as its backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class BackendTestBase {
    protected lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn()
        ApiServiceUtil.baseUrl = backend.url
    }

    @After
    fun stopBackend() = backend.close()

    /** Runs the main looper until [done] holds (network and worker threads answer meanwhile). */
    protected fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The last shown dialog of type [T] that still shows and [matches] (home's full-screen ad may show
     * over it, whenever home's sync lands).
     */
    protected inline fun <reified T : Dialog> shownDialog(matches: (T) -> Boolean = { true }): T? =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing && matches(it) }
}
