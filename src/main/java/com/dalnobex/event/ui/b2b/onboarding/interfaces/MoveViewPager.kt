package com.dalnobex.event.ui.b2b.onboarding.interfaces

/** The onboarding host: a step asks it to go to the next (or back to the previous) step. */
interface MoveViewPager {
    /**
     * A step calls this when it is done; the host, not the step, changes the page.
     */
    fun move(forward: Boolean)
}
