package com.dalnobex.event.ui.splash

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: opens the app as a user would (splash, edition choice, the edition's splash, login,
 * home) on the backend stand-in, printing each screen's texts and saving it to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : StartChainTestBase() {

    private val screens = mutableListOf<String>()

    @Test
    fun startsTheAppUpToHome() {
        val splash = launchApp()
        runUntil { splash.isFinishing }.also { show(splash) }.let { launch(it!!) }.let { choice ->
            runUntil { choice.findText("Dermatology Congress 2026") != null }
            show(choice)
            choice.findText("Dermatology Congress 2026")!!.tap()
            val editionSplash = launch(runUntil { choice.isFinishing }!!)
            show(editionSplash)
            val login = next(editionSplash) as LoginActivity
            login.type("lina.haddad@example.com", "5001")
            show(login)
            login.findViewById<android.view.View>(R.id.btn_login).performClick()
            val home = next(login) as HomePageActivity
            // A visitor whose edition lists exhibitors is recommended those of the product categories she follows.
            runUntil(30_000, false) { !AppConstants.syncInProcess && home.findText("Lumina Devices") != null }
            show(home)
            assertNotNull(home.findText("Lumina Devices"))
        }
        // One entry per show call, in the order the screens were reached.
        assertEquals(listOf("AppSplashActivity", "ExhibitionSelectionActivity", "SplashActivity", "LoginActivity", "HomePageActivity"), screens)
    }

    /** Prints the screen's visible texts and draws it into target/screens/NN-Name.png. */
    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        screens += name
        val root = activity.window.decorView
        // Without a display the sync loader's slide-in never runs, so once removed it would still be drawn as leaving.
        activity.findViewById<android.view.ViewGroup>(android.R.id.content).clearDisappearingChildren()
        println("== ${screens.size}. $name: " + root.texts().joinToString(" | ") { it.text })
        // createBitmap throws on a zero width or height, so the screen must already be laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Two digits keep the files in screen order, e.g. 01-AppSplashActivity.png before 10-...
        val file = File("target/screens/%02d-%s.png".format(screens.size, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
