package com.dalnobex.event.ui.b2b.onboarding.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.b2b.onboarding.fragments.step1.Step1Fragment
import com.dalnobex.event.ui.b2b.onboarding.fragments.step2.Step2Fragment
import com.dalnobex.event.ui.b2b.onboarding.interfaces.MoveViewPager
import com.dalnobex.event.ui.base.BaseActivity

/**
 * Host of the B2B set-up: step 1 (interests) then step 2 (the profile, with the time zone of the
 * extra [OnBoardingActivity.SELECTED_TIME_ZONE]); Back returns to step 1.
 */
open class SetupAccountActivity : BaseActivity(), MoveViewPager {
    /** The matchmaking questions with the interests saved in step 1. */
    val matchMakings: MutableList<MatchMaking> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setup_account_activity)
        // Fetches the edition details on every creation, including recreations.
        getAppEditionDetail()
        // Only on first creation. After recreation, the fragment manager restores the shown step
        // and back stack, and adding another step 1 would stack a duplicate.
        if (savedInstanceState == null) showStep(false)
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.toolbar_title),
            getString(R.string.complete_b2b_profile), false)
    }

    private fun showStep(second: Boolean) {
        // Without the extra, the time zone falls back to selectedTimeZone.
        val step = if (second) Step2Fragment.newInstance(intent.getStringExtra(OnBoardingActivity.SELECTED_TIME_ZONE) ?: selectedTimeZone)
        else Step1Fragment()
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, step)
        // Only step 2 goes on the back stack, so Back there pops to step 1, while Back on step 1
        // leaves the activity.
        if (second) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * move(false) behaves like the Back key.
     */
    override fun move(forward: Boolean) = if (forward) showStep(true) else onBackPressed()

    /** Step 2 asks for the gallery's storage through this activity; the answer goes on to the shown step. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every attached fragment receives the result, not only the one on screen.
        supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
