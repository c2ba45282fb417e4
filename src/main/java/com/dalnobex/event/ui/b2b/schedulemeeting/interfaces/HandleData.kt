package com.dalnobex.event.ui.b2b.schedulemeeting.interfaces

/** Takes the registration ids of the participants chosen in step 1. */
interface HandleData {
    /**
     * Step 1 calls this before moving on; the invitee's id is not included.
     */
    fun passData(selectedIds: ArrayList<Int>)
}
