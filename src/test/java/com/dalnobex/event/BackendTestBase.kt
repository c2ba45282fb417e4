package com.dalnobex.event

import android.app.Dialog
import android.os.Looper
import backend.BackendStandIn
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.service.SaveDataService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** Runs the app with the backend stand-in on a free local port as its backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class BackendTestBase {
    protected lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn()
        // Each test gets a fresh backend, and the app points at it before the test runs.
        ApiServiceUtil.baseUrl = backend.url
    }

    /**
     * The syncs still queued on the app's sync thread finish against this backend, and their broadcasts
     * reach this test's screens (not the next test's, whose application is not there yet).
     */
    @After
    fun stopBackend() {
        // The field is static and private, so it is read by reflection.
        val syncs = SaveDataService::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ExecutorService
        // Queued behind the syncs already on the thread, the empty task completes only after them;
        // get gives up after 10 seconds.
        syncs.submit {}.get(10, TimeUnit.SECONDS)
        // Then the main looper delivers their broadcasts while this test's screens still exist.
        shadowOf(Looper.getMainLooper()).idle()
        // Closed last, so those syncs still had a backend to talk to.
        backend.close()
    }

    /** Runs the main looper until [done] holds (network and worker threads answer meanwhile). */
    protected fun await(done: () -> Boolean) {
        // A 10-second budget; past it, check throws IllegalStateException("timed out").
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping 20ms lets other threads answer between looper runs.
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
