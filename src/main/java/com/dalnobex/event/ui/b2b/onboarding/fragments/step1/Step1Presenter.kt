/*
 * Runs the first onboarding step. It loads match-making criteria either from the network or from
 * MasterFiltersDataManager's cached filters, sorts them with MatchMakingComparator and hands them
 * to the view. It also saves the interests the user picked. Each entry point returns early when no
 * view is attached and shows a progress dialog, which each callback hides before it populates,
 * proceeds or reports an error. Only the two network calls are kept in fields, so cancelApiCalls
 * can stop those but not the cached filter request.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.master.MasterFiltersDataManager
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestRequest
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking

import java.io.File

import retrofit2.Call

class Step1Presenter(view: Step1Contract.View, cacheInterceptor: NetworkController.CacheInterceptor? = null, cacheDir: File? = null) : BasePresenter<Step1Contract.View>(view),
    Step1Contract.Presenter {

    /**
     * Each callApi replaces this, so only the most recent criteria request can be cancelled.
     */
    private var matchMakingApiCall: Call<BaseResponse<MutableList<MatchMaking>>>? = null
    private var saveMatchMakingApi: Call<BaseResponse<Any>>?= null
    /**
     * Built from the same view and cache settings the presenter receives; both cache arguments
     * default to null.
     */
    private val masterFiltersDataManager = MasterFiltersDataManager(view, cacheInterceptor, cacheDir)

    override fun callApi(editionId: Int, token: String) {

        if(!isViewAttached()) {
            return
        }

        // The view captured here is the one the callbacks use later to hide the progress dialog.
        val view = getView()
        if(view!=null) {
            view.showProgressDialog(view.getStringRes(R.string.please_wait))

            matchMakingApiCall = NetworkController.getInstance().b2BApi.callMatchMakingCriteria(editionId, token)
            NetworkController.getInstance().NetworkCall(matchMakingApiCall, object : IApiResponse<BaseResponse<MutableList<MatchMaking>>> {

                override fun onSuccess(response: BaseResponse<MutableList<MatchMaking>>) {
                    view.hideProgressDialog()
                    // Sorts the response list in place, so the view receives the same list
                    // instance, already ordered.
                    response.data.sortWith(MatchMakingComparator())
                    view.populateData(response.data)
                }

                override fun onError(throwable: Throwable) {

                    throwable.stackTrace

                    view.hideProgressDialog()

                    // A FailureException with a null or empty message falls back to
                    // R.string.failed, since TextUtils.isEmpty treats null as empty; any other
                    // throwable shows its localizedMessage, or R.string.failure_parse_message when
                    // that is null.
                    if (throwable is FailureException) {
                        // Re-reads the view when the callback runs and shows nothing if it has
                        // gone.
                        val currentView = getView()
                        if(currentView!=null) {
                            currentView.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) view.getStringRes(R.string.failed) else throwable.error.message)
                        }
                    } else {
                        val currentView = getView()
                        if(currentView!=null) {
                            currentView.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                        }
                    }
                }
            })
        }
    }

    override fun callApiUsingCacheInterceptor() {

        if(!isViewAttached()) return

        val view = getView()
        if(view!=null) {
            view.showProgressDialog(view.getStringRes(R.string.please_wait))

            // The Handler is bound to the main looper, so receiveMessage runs on the UI thread,
            // where the view can be touched.
            masterFiltersDataManager.getFilters(Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)

                    view.hideProgressDialog()
                    // When isSuccess holds, msg.obj is read as a MutableList of MatchMaking;
                    // otherwise R.string.failed_to_download is shown.
                    if(isSuccess()) {
                        Log.d("CACHED CALL", "receiveMessage: ${msg.obj as MutableList<MatchMaking>}")
                        val list = msg.obj as MutableList<MatchMaking>
                        // The cached path sorts with the same comparator as the network result.
                        list.sortWith(MatchMakingComparator())
                        view.populateData(list)
                    } else {
                        view.showErrorMessage(view.getStringRes(R.string.failed_to_download))
                    }
                }
            }))
        }
    }

    override fun callSaveMatchMakingApi(userInterestRequest: UserInterestRequest) {
        if(!isViewAttached()) return

        val view = getView()
        if(view!=null) {
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            // Stored so cancelApiCalls can cancel the save request.
            saveMatchMakingApi = NetworkController.getInstance().b2BApi.saveUserInterest(userInterestRequest)
            NetworkController.getInstance().NetworkCall(saveMatchMakingApi,object : IApiResponse<BaseResponse<Any>>{
                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideProgressDialog()
                    // Any successful response moves on; the response body is not inspected.
                    view.proceedToNext(true)
                }

                override fun onError(throwable: Throwable) {
                    view.hideProgressDialog()
                    // Same message selection as in callApi: the FailureException message or
                    // R.string.failed, else localizedMessage or R.string.failure_parse_message.
                    if(throwable is FailureException) {
                        val currentView = getView()
                        if(currentView!=null) {
                            currentView.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) view.getStringRes(R.string.failed) else throwable.error.message)
                        }
                    } else {
                        val currentView = getView()
                        if(currentView!=null) {
                            currentView.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                        }
                    }
                }

            })
        }
    }

    /**
     * Cancels whichever network calls have been started; a call that was never made stays null and
     * is skipped.
     */
    override fun cancelApiCalls() {
        if(matchMakingApiCall!=null) matchMakingApiCall!!.cancel()
        if(saveMatchMakingApi!=null) saveMatchMakingApi!!.cancel()
    }
}
