package com.dalnobex.event.ui.splash

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppSplashActivityTest : StartChainTestBase() {

    @Test
    fun newerAndroidVersionOnTheBackendBlocksTheAppWithTheUpdateDialog() {
        // Raising the first app's androidVersion above the app's own version is what sets off the
        // update gate.
        backend.table("apps")[0].asJsonObject.addProperty("androidVersion", "1.1.6")
        val splash = launchApp()
        runUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.contains("1.1.6"))
        // The dialog must not be dismissable by back or by touching outside it.
        assertFalse(shadowOf(dialog).isCancelable)
        // The start must not go on: settle(4000) is expected to give nothing, and the splash keeps
        // running.
        assertNull(settle(4000))
        assertFalse(splash.isFinishing)
    }

    @Test
    fun oneActiveEditionIsStoredAndOpensItsSplash() {
        // Status 0 on the first app edition leaves only one edition active, so the edition choice
        // is skipped.
        backend.table("appEditions")[0].asJsonObject.addProperty("status", 0)
        assertTrue(next(launchApp()) is SplashActivity)
        // The remaining edition's ids are stored: app edition 2 and edition 102.
        assertEquals(2, preferences.getInt("selected_app_edition_id", 0))
        assertEquals(102, preferences.getInt("edition_id", 0))
    }

    @Test
    fun severalActiveEditionsOpenTheEditionChoice() {
        val choice = next(launchApp()) as ExhibitionSelectionActivity
        // The list fills after the screen opens, so the first title is waited for; the second is
        // then checked at once.
        runUntil { choice.findText("Dermatology Congress 2025") != null }
        assertNotNull(choice.findText("Dermatology Congress 2026"))
    }

    @Test
    fun offlineImageThatFailsToLoadShowsTheRetryDialogAndRetryTriesAgain() {
        backend.table("apps")[0].asJsonObject.apply {
            addProperty("showOfflineImage", 1)
            // Nothing normally listens on port 1 of the loopback address, so the image load fails
            // quickly.
            addProperty("offlineImage", "http://127.0.0.1:1/offline.png")
        }
        val splash = launchApp()
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(splash.getString(R.string.app_offline), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Retry has to raise a new dialog, a different instance from the first one, and that
        // dialog must be showing.
        runUntil { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun incompleteB2BProfileOpensOnboardingOnTheNextStartOnBothPaths() {
        val login = openLogin()
        login.type("sara.nolan@example.com", "5003")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The login flag in preferences marks the end of the login round trip.
        runUntil { preferences.getBoolean("is_user_logged_in", false) }
        // Two active editions: the splash decides itself.
        val splash = launchApp()
        // The target is read from the intent that the finishing splash hands on.
        assertEquals(OnBoardingActivity::class.java.name, runUntil { splash.isFinishing }?.component?.className)
        // One active edition: its splash decides.
        backend.table("appEditions")[0].asJsonObject.addProperty("status", 0)
        val editionSplash = next(launchApp())
        assertTrue(editionSplash is SplashActivity)
        assertEquals(OnBoardingActivity::class.java.name, runUntil { editionSplash.isFinishing }?.component?.className)
    }
}
