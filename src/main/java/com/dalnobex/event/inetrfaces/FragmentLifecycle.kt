package com.dalnobex.event.inetrfaces

/** Told when a paged fragment leaves or becomes the current page. */
interface FragmentLifecycle {
    /**
     * Called when another page becomes the current one.
     */
    fun onPauseFragment()
    fun onResumeFragment()
}
