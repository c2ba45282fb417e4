package com.dalnobex.event.ui.base

/** A screen that slides in from the end and back out when it finishes. */
abstract class BaseAnimationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies to this screen's entry.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out)
    }

    override fun finish() {
        super.finish()
        // Must follow super.finish() to replace its exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right)
    }
}
