package com.dalnobex.event.ui.b2b.schedulemeeting.interfaces

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

/** Takes the people chosen in step 1. */
interface HandleDataDynamic {
    /**
     * The people come in list order, without the invitee, after passData.
     */
    fun onDynamicData(data: List<AllPeople>)
}
