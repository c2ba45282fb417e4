package com.dalnobex.event.ui.b2b.onboarding.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalnobex.event.ui.base.BaseActivity

/**
 * Host of the B2B onboarding steps, opened for a registration whose B2B profile is not complete
 * (extras "is_initial_request" and [SELECTED_TIME_ZONE]); its steps come with the B2B screens.
 */
class OnBoardingActivity : BaseActivity() {

    companion object {
        const val SELECTED_TIME_ZONE = "selected_time_zone"

        @JvmStatic
        fun navigateToSingleInstanceAndClearStack(activity: Activity, bundle: Bundle) {
            activity.startActivity(Intent(activity, OnBoardingActivity::class.java).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
