/*
 * Callbacks that the exhibitor detail presenter hands to background work. Some are handler-based
 * (MyHandlerImpl) and read isSuccess, message and msg.obj when a message arrives; the others are a
 * Realm insert callback and API listeners. Each one forwards its result to the exhibitor detail
 * view, hiding the progress dialog first wherever one was shown. A lead that is saved successfully
 * also starts a leads-only sync through syncLeads.
 */
package com.dalnobex.event.ui.exhibitor.detail

import android.os.Message
import com.ct7ct7ct7.androidvimeoplayer.model.VimeoThumbnail
import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.b2b.exhibitor.BrandsAndParticipants
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.utils.EasyPreference

/** The logged-in user's registration, for the exhibitor screen. */
class UserInfoCallback(private val presenter: ExhibitorDetailPresenter, view: ExhibitorDetailContract.View?) : MyHandlerImpl(view) {
    override fun receiveMessage(msg: Message) {
        // The result is dropped if the view has detached or the load failed; on success msg.obj
        // must be an RMRegistration.
        if (presenter.isViewAttached && isSuccess) presenter.view?.onBindUserDetail(msg.obj as RMRegistration)
    }
}

/** A stored lead (business card) is sent to the backend with the next sync of the leads. */
class SaveLeadCallback(private val presenter: ExhibitorDetailPresenter, view: ExhibitorDetailContract.View?) : MyHandlerImpl(view) {
    override fun receiveMessage(msg: Message) {
        // With no view the message is ignored entirely, and that includes skipping the lead sync.
        val view = presenter.view ?: return
        view.hideProgressDialog()
        // On failure the handler's message is shown as an error and no sync is started.
        if (!isSuccess) return view.showCustomMessage(message, false)
        view.showCustomMessage(view.getStringRes(R.string.business_card_dropped), true)
        // The sync targets the edition stored on the lead itself.
        syncLeads((msg.obj as RMLead).editionId)
    }
}

/** Sends the unsynced leads of the edition to the backend. */
fun syncLeads(editionId: Int) {
    // Uses the application context rather than a screen, so the sync does not depend on the
    // exhibitor screen still existing.
    val context = MyApp.getMyAppContext()
    val preference = EasyPreference.with(context)
    // The token and the login flag come from preferences and default to an empty token and false;
    // the table list names only leads.
    SaveDataService.sync(context, preference.getString("token", ""), editionId, -1,
        preference.getBoolean("is_user_logged_in", false), listOf("leads"), false, null)
}

/** Shows the organisation's members once they are stored. */
class InsertRegistrationsCallback(
    private val view: ExhibitorDetailContract.View,
    private val response: BaseResponse<BrandsAndParticipants>
) : RealmSingleton.RealmCallBack {
    /**
     * Runs only after the Realm insert succeeds, and shows the registrations from the same
     * response that was stored.
     */
    override fun onSuccess() = view.showMembersLayout(response.data.registrations)
}

/**
 * Hides the progress dialog in both outcomes, then either opens the meeting screen with the
 * returned data or shows the error's localized message.
 */
class ValidateJoinMeetingListener(private val view: ExhibitorDetailContract.View) : IApiResponse<BaseResponse<ValidateJoinMeeting>> {
    override fun onSuccess(response: BaseResponse<ValidateJoinMeeting>) {
        view.hideProgressDialog()
        view.navigateToMeetingScreen(response.data)
    }

    override fun onError(throwable: Throwable) {
        view.hideProgressDialog()
        view.showCustomMessage(throwable.localizedMessage, false)
    }
}

/**
 * A failed thumbnail fetch is only printed; the view is never told about it.
 */
class VimeoThumbnailListener(private val view: ExhibitorDetailContract.View) : IApiResponse<VimeoThumbnail> {
    override fun onSuccess(response: VimeoThumbnail) = view.loadVimeoThumbnail(response)

    override fun onError(throwable: Throwable) = throwable.printStackTrace()
}
