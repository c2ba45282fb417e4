package com.dalnobex.event.ui.b2b.schedulemeeting.interfaces

/** The scheduling host: a step asks it for the next (or the previous) step. */
interface Proceed {
    /**
     * Step fragments call move(true) only once their input is checked and stored on the host.
     */
    fun move(forward: Boolean)
}
