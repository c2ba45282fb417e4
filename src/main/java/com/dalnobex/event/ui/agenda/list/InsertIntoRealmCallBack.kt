package com.dalnobex.event.ui.agenda.list

import com.dalnobex.event.dao.db.RealmSingleton

/** Closes the progress dialog AgendaV2Presenter.fetchMeetings opened once the meetings are stored (or failed to). */
class InsertIntoRealmCallBack(private val view: AgendaV2Contract.View) : RealmSingleton.RealmCallBack {
    override fun onSuccess() = view.hideProgressDialog()

    /**
     * Hidden on failure too, so a failed write does not leave the dialog showing.
     */
    override fun onError(error: Throwable) = view.hideProgressDialog()
}
