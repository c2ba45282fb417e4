package com.dalnobex.event.ui.b2b.onboarding.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The B2B set-up as the start chain opens it, for a registration whose B2B profile is not complete
 * (extras "is_initial_request" and [SELECTED_TIME_ZONE]).
 */
class OnBoardingActivity : SetupAccountActivity() {

    companion object {
        const val SELECTED_TIME_ZONE = "selected_time_zone"

        @JvmStatic
        fun navigateToSingleInstanceAndClearStack(activity: Activity, bundle: Bundle) {
            // NEW_TASK with CLEAR_TASK ends every activity of the task, so Back from the set-up
            // cannot return to the start chain.
            activity.startActivity(Intent(activity, OnBoardingActivity::class.java).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
