/*
 * Drives the login screen through one retained Retrofit call and the repository's preferences.
 * login stores the token and the logged-in and guest flags, then hands the session to the view;
 * downloadAllData starts a background sync that reports back on the main looper. Every callback
 * reads the attached view again and returns quietly once it is gone, and onViewDestroy cancels a
 * login that is still in flight.
 */
package com.dalnobex.event.ui.login

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.auth.LoginData
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.IBaseRepository
import retrofit2.Call

/**
 * Logs in (email and registration number) or as a guest (no email) and stores the session, which
 * the view routes to one screen; [downloadAllData] downloads the edition's data.
 */
class LoginPresenter(view: LoginContract.View, private val repository: IBaseRepository) :
    BasePresenter<LoginContract.View>(view), LoginContract.Presenter {

    /**
     * Kept so that onViewDestroy can cancel it.
     */
    private var loginCall: Call<BaseResponse<LoginData>>? = null
    private val preferences get() = repository.easyPreference

    /** An edition that is no longer active sends the user back to the edition choice. */
    override fun validateExhibition() {
        val edition = RealmSingleton.selectRecordAsJavaModel(RMAppEdition::class.java, "id", preferences.getInt("selected_app_edition_id", 0))
        // A missing edition and any status other than 1 both send the user back; with no saved id
        // the lookup uses 0.
        if (edition == null || edition.status != 1) view?.navigateToExSelectionAffinity()
    }

    override fun login(appEditionId: Int, editionId: Int, request: GuestRequest) {
        val view = view ?: return
        // With no connection no call is made and no progress dialog is shown.
        if (!view.isNetworkConnected) return view.showResponseMessage(view.getStringRes(R.string.no_internet), false)
        view.showProgressDialog(view.getStringRes(R.string.please_wait))
        loginCall = NetworkController.getInstance().apiMethods.login(request)
        NetworkController.getInstance().NetworkCall(loginCall, object : IApiResponse<BaseResponse<LoginData>> {
            override fun onSuccess(response: BaseResponse<LoginData>) {
                // A reply that arrives after the view is gone returns before anything is stored.
                val v = this@LoginPresenter.view ?: return
                v.hideProgressDialog()
                val registration = response.data.registration
                preferences.addString("token", response.data.token).save()
                // The two flags are always opposite: a null registration gives is_user_logged_in
                // false and is_guest_user true.
                preferences.addBoolean("is_user_logged_in", registration != null).save()
                preferences.addBoolean("is_guest_user", registration == null).save()
                if (registration != null) {
                    RealmSingleton.insertObjectSyncT(registration)
                    // The profile and its B2B status are saved only when the response includes a
                    // profile; for a guest any earlier profile is removed instead.
                    response.data.profileDetail?.let { preferences.addObject("user_registration_data", it).addInt("b2bProfileStatus", it.b2bProfileStatus).save() }
                } else preferences.remove("user_registration_data").save()
                v.proceedWithSession(registration, response.data.profileDetail)
            }

            override fun onError(throwable: Throwable) {
                val v = this@LoginPresenter.view ?: return
                v.hideProgressDialog()
                // Uses the server's error from a FailureException first, then the throwable's own
                // text, and a generic string when both are empty.
                val message = (throwable as? FailureException)?.error?.message ?: throwable.localizedMessage
                v.showResponseMessage(if (message.isNullOrEmpty()) v.getStringRes(R.string.something_went_wrong) else message, false)
            }
        })
    }

    /** Syncs [services] (all modules when null) of the edition for the new session. */
    override fun downloadAllData(appEditionId: Int, services: List<String>?) {
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // Runs on the main looper; the outcome comes from the handler base class's
                // isSuccess and message, and the view is read again in case it detached.
                if (isSuccess) view?.downloadSuccess(appEditionId) else view?.downloadFailed(message)
            }
        })
        // The token, edition id and logged-in flag come from preferences, so they must already
        // have been saved.
        SaveDataService.sync(MyApp.getMyAppContext(), preferences.getString("token", ""), preferences.getInt("edition_id", 0), -1,
            preferences.getBoolean("is_user_logged_in", false), services, false, handler)
    }

    override fun onViewDestroy() {
        loginCall?.cancel()
        super.onViewDestroy()
    }
}
