/*
 * Drives a partner detail screen through two network requests, each shown with a progress dialog
 * on the view. fetchUserDetail loads one person's record, stores it in Realm asynchronously, and
 * asks the view to navigate only after that write succeeds. callApi loads an exhibitor's brands
 * and registrations. It shows or hides the brands section at once, and it shows members only after
 * they are stored. Both Call objects are kept in fields so cancelApiCalls can cancel whichever
 * requests are still outstanding.
 */
package com.dalnobex.event.ui.partners.detail

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.exhibitor.BrandsAndParticipants
import retrofit2.Call

class PartnerDetailPresenter(view: PartnerDetailContract.View) : BasePresenter<PartnerDetailContract.View>(view),
    PartnerDetailContract.Presenter {

    /**
     * Reassigned on every fetchUserDetail, so cancelApiCalls can reach only the latest user-detail
     * request.
     */
    private var callUserDetail: Call<BaseResponse<AllPeople>>? = null
    private var callMembersListing: Call<BaseResponse<BrandsAndParticipants>>? = null
    override fun fetchUserDetail(
        token: String,
        editionId: Int,
        registrationId: Int,
        recommendation: Int
    ) {
        // Returns before any dialog is shown or any request is made when no view is attached.
        if (!isViewAttached)
            return
        //modify view
        view?.run {
            showProgressDialog(getStringRes(R.string.please_wait))

            //make network call
            callUserDetail = NetworkController.getInstance().getB2BApi()
                .fetchUserDetail(token, editionId, registrationId)

            NetworkController.getInstance().NetworkCall(callUserDetail, object : IApiResponse<BaseResponse<AllPeople>> {
                override fun onSuccess(response: BaseResponse<AllPeople>) {
                    // Navigation waits for this asynchronous write, so it happens only after
                    // response.data has been stored.
                    RealmSingleton.insertObjectASyncT(
                        response.data,
                        object : RealmSingleton.RealmCallBack {
                            // Nothing is done on a view that was detached while the write ran.
                            override fun onSuccess() {
                                if (!this@PartnerDetailPresenter.isViewAttached) return
                                //modify view
                                hideProgressDialog()
                                // registrationId and recommendation are passed through unchanged;
                                // recommendation is never sent with the request.
                                navigateToDetailScreen(registrationId, recommendation)
                            }

                            override fun onFailed(error: Throwable) {
                                // If the write fails, the dialog is closed but there is no
                                // navigation and no message.
                                if (!this@PartnerDetailPresenter.isViewAttached) return
                                //modify view
                                hideProgressDialog()
                            }
                        })
                }

                override fun onError(throwable: Throwable) {
                    //modify view
                    hideProgressDialog()
                    // Network failures are reported to the user with the throwable's localized
                    // message.
                    showCustomMessage(throwable.localizedMessage, false)
                }
            })
        }
    }

    override fun callApi(token: String, editionId: Int, exhibitorId: Int) {
        if (!isViewAttached)
            return
        //modify view
        view?.run {

            showProgressDialog(getStringRes(R.string.please_wait))

            //make api call
            callMembersListing = NetworkController.getInstance().getB2BApi()
                .getExhibitorBrandsParticipants(token, editionId, exhibitorId)

            NetworkController.getInstance().NetworkCall(callMembersListing, object :
                IApiResponse<BaseResponse<BrandsAndParticipants>> {
                override fun onSuccess(response: BaseResponse<BrandsAndParticipants>) {

                    // Brands are shown straight from the response without being stored; an empty
                    // list hides the brands section.
                    if (response.data.brands.isNotEmpty()) {
                        showBrandsLayout(response.data.brands)
                    } else {
                        hideBrandsView()
                    }

                    //store members, then show them
                    if (response.data.registrations.isNotEmpty())
                        // Members are shown only once the insert finishes. hideProgressDialog
                        // below runs as soon as the insert is started, so the dialog can close
                        // before the members appear.
                        RealmSingleton.insertListAsyncT(response.data.registrations, object : RealmSingleton.RealmCallBack {
                        override fun onSuccess() {
                            showMembersLayout(response.data.registrations)
                        }

                        override fun onFailed(error: Throwable) {

                        }
                    }) else{
                        hideMembersView()
                    }

                    //modify view
                    hideProgressDialog()
                }

                // A failure only closes the dialog and prints the stack trace; nothing is shown to
                // the user.
                override fun onError(throwable: Throwable) {
                    //modify view
                    hideProgressDialog()
                    throwable.printStackTrace()
                }
            })
        }
    }

    /**
     * Each call is cancelled only if it was created; a request that was never started is skipped
     * by the safe call.
     */
    override fun cancelApiCalls() {
        callUserDetail?.cancel()
        callMembersListing?.cancel()
    }

}
