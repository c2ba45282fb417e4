/*
 * Checks MyHandlerImpl, the Handler callback that looks at each response code before a screen sees
 * it. A 503 ends the session and opens login. A 205 from a real sync against the test backend
 * opens edition selection. Other codes reach receiveMessage. Messages go through a main-looper
 * Handler, and the looper is idled to deliver them.
 */
package com.dalnobex.event.helper

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.os.bundleOf
import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The session-level gate every Handler-based response passes. */
class MyHandlerImplTest : BackendTestBase() {
    /**
     * A BaseActivity subclass for Robolectric to build; it adds nothing of its own.
     */
    class HostActivity : BaseActivity()

    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    private val received = mutableListOf<Int>()
    private val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(activity) {
        override fun receiveMessage(msg: Message) {
            // Records only codes that passed the gate and carry success, so an empty list means
            // the gate stopped the message.
            if (isSuccess()) received += responseCode
        }
    })

    private fun deliver(code: Int) {
        // The message's what field is the response code, and the bundle marks it a success.
        handler.sendMessage(handler.obtainMessage(code).apply { data = bundleOf("SUCCESS" to true) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun inactiveAppEndsTheSessionAndOpensLoginWithTheMessage() {
        // A stored token lets the test show that the logout really clears it.
        activity.easyPreference.addString("token", "abc").save()
        deliver(503)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.dalnobex.event.ui.login.LoginActivity", next.component?.className)
        assertTrue(next.getBooleanExtra("force_log_out", false))
        assertEquals("App is currently inactive. Please try again later.", next.getStringExtra("force_log_out_msg"))
        assertEquals("", activity.appToken)
        assertTrue(received.isEmpty())
    }

    @Test
    fun editionNoLongerActiveReturnsToEditionSelection() {
        // The backend answers 205 to a sync of an edition whose app edition is no longer active.
        backend.table("appEditions")[1].asJsonObject.addProperty("status", 0)
        // The sync reports through this handler, so the gate sees the backend's 205 without a
        // direct delivery.
        SaveDataService.sync(activity, null, 102, -1, false, listOf("ads"), false, handler)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity", shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(received.isEmpty())
    }

    @Test
    fun otherCodesReachTheScreen() {
        deliver(200)
        assertEquals(listOf(200), received)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
