/*
 * Presenter for an exhibitor detail screen. It loads an exhibitor from Realm by exhibitor and
 * edition id and pushes it, with its product list, to the view. Favorite and bag toggles are
 * written into Realm as unsynced rows. It also starts network requests for user detail, brands and
 * participants, meeting-join validation and a Vimeo thumbnail, and keeps a handle to each so
 * cancelApiCall can stop it. fetchExhibitorDetail must run first, because changeFavorite does
 * nothing while exhibitorDetail is null.
 */
package com.dalnobex.event.ui.exhibitor.detail

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.dao.local.LeadDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FetchVimeoThumbnail
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.exhibitor.BrandsAndParticipants
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMMyBag

import io.realm.RealmList

import java.util.Date

import retrofit2.Call

class ExhibitorDetailPresenter(view: ExhibitorDetailContract.View) : BasePresenter<ExhibitorDetailContract.View>(view),
    ExhibitorDetailContract.Presenter {
    /**
     * Set only by fetchExhibitorDetail and read by changeFavorite; it stays null when no stored
     * record matches the two ids.
     */
    var exhibitorDetail: RMExhibitor? = null
    /**
     * Both DAOs cast the view to IDataManager, so constructing this presenter throws
     * ClassCastException if the view does not implement that interface.
     */
    private val exhibitorDao: ExhibitorDao = ExhibitorDao(view as IDataManager)
    private val leadDao: LeadDao = LeadDao(view as IDataManager)
    /**
     * These request handles exist for cancelApiCall; each is overwritten by the next request of
     * its kind, so only the latest one can be cancelled.
     */
    private var callUserDetail: Call<BaseResponse<AllPeople>>? = null
    private var fetchVimeoThumbnail: FetchVimeoThumbnail? = null
    private var callMembersListing: Call<BaseResponse<BrandsAndParticipants>>? = null
    private var validateJoinMeeting: Call<BaseResponse<ValidateJoinMeeting>>? = null

    /**
     * The DAO reports back through a Handler bound to the main looper, so UserInfoCallback runs on
     * the UI thread.
     */
    override fun fetchUserInfo() {
        if (!isViewAttached) return
        LoginDao(view as IDataManager).getActiveUserDetail(
            Handler(
                Looper.getMainLooper(),
                UserInfoCallback(
                    this,
                    view
                )
            )
        )
    }

    override fun fetchExhibitorDetail(editionId: Int, exhibitorId: Int) {
        if (!isViewAttached) return

        // The lookup matches both columns together, e.g. exhibitorId 12 with editionId 3 selects
        // only the row holding both values.
        exhibitorDetail = RealmSingleton.selectRecordAsJavaModel(RMExhibitor::class.java,
            arrayOf("exhibitorId", "editionId"),
            arrayOf(exhibitorId, editionId))

        var isExhibitorPresent = false
        exhibitorDetail?.let { exhibitor ->
            isExhibitorPresent = true
            view?.onBindExhibitorDetail(exhibitor)
            fetchExhibitorProductList(exhibitor.exhibitorProductsApprovedandActive)
        }

        // A missing record shows an error toast and closes the screen rather than showing an empty
        // detail page.
        if(!isExhibitorPresent) {
            view?.showToastMessage(view?.getStringRes(R.string.error))
            view?.closeActivity()
        }
    }

    /**
     * A null list changes nothing, so the product progress bar stays visible; an empty list shows
     * the no-products message; both non-null cases hide the bar.
     */
    override fun fetchExhibitorProductList(exProductList: RealmList<RMExhibitorProduct>?) {
        exProductList?.let {
            if (exProductList.isNotEmpty())
                view?.populateExProductList(exProductList) else
                view?.setProductErrorMsg(view?.getStringRes(R.string.no_products))

            view?.productProgressBarVisibility(false)
        }
    }

    override fun changeFavorite(
        previousReference: RMFavoriteExhibitor?,
        editionId: Int,
        exhibitorId: Int,
        favorite: Boolean,
        registrationNumber: Int
    ) {
        if (!isViewAttached) return

        // The whole toggle runs in one Realm transaction on the exhibitor's own Realm instance, so
        // the favorite row and the exhibitor's link to it change together.
        exhibitorDetail?.let { detail ->
            detail.realm.executeTransaction {
                // The row is keyed by this exhibitor and edition and stamped with the stored
                // registration number and a time from forceDateToDubai.
                val exhibitor = RMFavoriteExhibitor().apply {
                    this.exhibitorId = detail.exhibitorId
                    this.editionId = editionId
                    this.userId = exhibitorDao.dataManager.appPreferenceManager.registrationNumber
                    this.updatedAt = com.dalnobex.event.utils.forceDateToDubai(Date())
                }

                // Status 1 marks an add and 3 a removal. Both set isSynced to false so the row
                // waits for sync, which is why a removal still writes the row and only clears the
                // link.
                if (favorite) {
                    exhibitor.status = 1
                    exhibitor.isSynced = false
                    // copyToRealmOrUpdate returns the managed copy, and that copy, not the
                    // detached object, is attached to the exhibitor.
                    detail.favoriteExhibitor = it.copyToRealmOrUpdate(exhibitor)
                } else {
                    exhibitor.status = 3
                    exhibitor.isSynced = false
                    it.insertOrUpdate(exhibitor)
                    detail.favoriteExhibitor = null
                }
                // The view is notified from inside the transaction block, with an added or removed
                // message.
                view?.favoriteUpdated(
                    favorite,
                    exhibitorDao.dataManager.getStringRes(if (favorite) R.string.added else R.string.removed)
                )
            }
        }
    }

    override fun addToMyBag(
        previousBagReference: RMMyBag?,
        editionId: Int,
        add: Boolean,
        rmExhibitorBrochure: RMExhibitorBrochure?
    ) {
        if (!isViewAttached) return
        Log.d("PreviousBagReference",previousBagReference.toString()+"-")
        // Does nothing when no brochure is given; otherwise it follows the same status 1 / status
        // 3, unsynced scheme as changeFavorite, keyed by the brochure id.
        rmExhibitorBrochure?.let { brochure ->
            brochure.realm.executeTransaction {
                val bag = RMMyBag().apply {
                    this.id = brochure.id
                    this.editionId = editionId
                    this.userId = exhibitorDao.dataManager.appPreferenceManager.registrationNumber
                    this.updatedAt = com.dalnobex.event.utils.forceDateToDubai(Date())
                }

                if (add) {
                    bag.status = 1
                    bag.isSynced = false
                    brochure.myBag = it.copyToRealmOrUpdate(bag)
                } else {
                    bag.status = 3
                    bag.isSynced = false
                    it.insertOrUpdate(bag)
                    brochure.myBag = null
                }

                view?.localMyBagUpdated(
                    add,
                    exhibitorDao.dataManager.getStringRes(if (add) R.string.added else R.string.removed)
                )
            }
        }
    }

    /**
     * The instance is kept so cancelApiCall can stop the thumbnail request; the listener reports
     * to the view captured at this moment.
     */
    override fun callVimeoThumbnailApi(videoId: String) {
        if (!isViewAttached) return

        view?.let {
            fetchVimeoThumbnail = FetchVimeoThumbnail(videoId, VimeoThumbnailListener(it))
        }
    }

    /**
     * Each handle is null-checked, so it can be called whether or not any request was started.
     */
    override fun cancelApiCall() {
        fetchVimeoThumbnail?.cancelApiCall()
        callUserDetail?.cancel()
        callMembersListing?.cancel()
        validateJoinMeeting?.cancel()
    }

    /**
     * Without a network connection only a no-internet toast is shown and nothing is saved. The
     * progress text depends on whether the lead is new or an update.
     */
    override fun saveLead(exhibitorId: Int, leadDetail: RMLead) {
        if (view?.isNetworkConnected == true) {
            if (leadDetail.isCreate)
                view?.showProgressDialog(view?.getStringRes(R.string.please_wait)) else
                view?.showProgressDialog(view?.getStringRes(R.string.updating))

            // The save result comes back through a main-looper Handler to SaveLeadCallback.
            leadDao.saveLead(
                exhibitorId, leadDetail,
                Handler(Looper.getMainLooper(), SaveLeadCallback(this, view))
            )
        } else {
            view!!.showToastMessage(view!!.getStringRes(R.string.no_internet))
        }
    }

    /**
     * B2B API
     * **/
    override fun fetchUserDetail(token: String, editionId: Int, registrationId: Int, recommendation: Int) {
        // Navigation happens only after the fetched user data has been stored in Realm. If storing
        // fails, the dialog is just hidden; if the request fails, its error message is shown.
        if (!isViewAttached) return

        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            callUserDetail = NetworkController.getInstance().b2BApi.fetchUserDetail(token, editionId, registrationId)
            NetworkController.getInstance().NetworkCall(callUserDetail, object : IApiResponse<BaseResponse<AllPeople>> {
                override fun onSuccess(response: BaseResponse<AllPeople>) {
                    RealmSingleton.insertObjectASyncT(response.data, object : RealmSingleton.RealmCallBack {
                            override fun onSuccess() {
                                it.hideProgressDialog()
                                // recommendation is not sent to the server; it is only passed on
                                // to the detail screen.
                                it.navigateToDetailScreen(registrationId, recommendation)
                            }
                            override fun onFailed(error: Throwable) {
                                it.hideProgressDialog()
                            }
                        })
                }
                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    it.showCustomMessage(throwable.localizedMessage, false)
                }
            })
        }
    }

    override fun callApi(token: String, editionId: Int, exhibitorId: Int) {
        if (!isViewAttached) return

        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            callMembersListing = NetworkController.getInstance().b2BApi.getExhibitorBrandsParticipants(token, editionId, exhibitorId)
            NetworkController.getInstance().NetworkCall(
                callMembersListing,
                object : IApiResponse<BaseResponse<BrandsAndParticipants>> {
                    override fun onSuccess(response: BaseResponse<BrandsAndParticipants>) {
                        // Chat availability is applied first; the brands section is shown only
                        // when the list is non-empty.
                        it.handleChatUi(response.data.canChat)

                        if (response.data.brands.isNotEmpty())
                            it.showBrandsLayout(response.data.brands)

                        if (response.data.registrations.isNotEmpty())
                            // Registrations are stored asynchronously, and
                            // InsertRegistrationsCallback receives the whole response to finish
                            // the UI.
                            RealmSingleton.insertListAsyncT(
                                response.data.registrations,
                                InsertRegistrationsCallback(it, response)
                            )

                        // The dialog is hidden right after the insert is started, without waiting
                        // for it to complete.
                        it.hideProgressDialog()
                    }
                    override fun onError(throwable: Throwable) {
                        it.hideProgressDialog()
                        it.showCustomMessage(throwable.localizedMessage, false)
                    }
                })
        }
    }

    override fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int){
        if (!isViewAttached) return

        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            validateJoinMeeting = NetworkController.getInstance().b2BApi.validateJoinMeeting(token, meetingId)
            // Success and error handling for the join check are both left to
            // ValidateJoinMeetingListener, which holds the view captured here.
            NetworkController.getInstance().NetworkCall(validateJoinMeeting, ValidateJoinMeetingListener(it))
        }
    }
}
