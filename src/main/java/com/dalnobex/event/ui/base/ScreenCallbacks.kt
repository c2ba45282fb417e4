package com.dalnobex.event.ui.base

/** A screen the host asks to reload its data. */
interface ReloadScreen {
    fun reloadScreen()
}

/** A screen the host asks to reload its recommended people. */
interface ReloadAttendees {
    fun reloadRecommendedPeople()
}

/** Told once the chat socket is connected. */
interface OnSocketConnected {
    /**
     * Called after the socket connects, so socket requests can be sent from here.
     */
    fun onSocketConnect()
}
