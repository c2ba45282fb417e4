/*
 * The presenter fetches meetings for a token and edition, takes a list through insertIntoRealm
 * with the view to answer, and can cancel its calls; failures reach the view as messages.
 */
package com.dalnobex.event.ui.agenda.list

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.Meeting

interface AgendaV2Contract {

    interface View : IBaseView {
        fun showErrorMessage(message: String?)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMeetings(token: String, editionId: Int)
        fun insertIntoRealm(view: View, list: MutableList<Meeting>)
        fun cancelApiCalls()
    }
}
