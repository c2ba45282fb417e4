/*
 * MVP contract of the exhibitor detail screen. The presenter's methods start loads and changes:
 * the user, the exhibitor and its products, favourites, the bag, leads, the Vimeo thumbnail and
 * meeting checks. The view receives each result through its own callback rather than as a return
 * value. Several of these view methods are called by the handlers and listeners in
 * ExhibitorDetailCallbacks, not by the presenter itself.
 */
package com.dalnobex.event.ui.exhibitor.detail

import com.ct7ct7ct7.androidvimeoplayer.model.VimeoThumbnail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.exhibitor.Brands
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMMyBag
import io.realm.RealmList

interface ExhibitorDetailContract {
    interface View : IBaseView {
        /**
         * UserInfoCallback calls this only after a successful load, and only while the view is
         * attached.
         */
        fun onBindUserDetail(loginDetail: RMRegistration)
        fun onBindExhibitorDetail(exhibitorDetail: RMExhibitor)
        fun populateExProductList(productDetails: RealmList<RMExhibitorProduct>)
        fun productProgressBarVisibility(visibility: Boolean)
        fun setProductErrorMsg(message: String?)
        fun favoriteUpdated(favorite: Boolean, message: String)
        fun localMyBagUpdated(add: Boolean, message: String)
        fun navigateToDetailScreen(registrationId: Int, recommendation: Int)
        fun showBrandsLayout(brands: List<Brands>)
        /**
         * InsertRegistrationsCallback calls this with the registrations from a
         * brands-and-participants response, once they are stored in Realm.
         */
        fun showMembersLayout(members: List<AllPeople>)
        fun handleChatUi(canChat: Int)
        /**
         * VimeoThumbnailListener calls this on success only; a failed fetch never reaches the
         * view.
         */
        fun loadVimeoThumbnail(vimeoThumbnail: VimeoThumbnail)
        /**
         * ValidateJoinMeetingListener calls this after it has hidden the progress dialog.
         */
        fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchUserInfo()
        fun fetchExhibitorDetail(editionId: Int, exhibitorId: Int)
        fun fetchExhibitorProductList(exProductList: RealmList<RMExhibitorProduct>?)
        fun changeFavorite(previousReference: RMFavoriteExhibitor?, editionId: Int, exhibitorId: Int, favorite: Boolean, registrationNumber: Int)
        fun addToMyBag(previousBagReference: RMMyBag?, editionId: Int, add: Boolean, rmExhibitorBrochure: RMExhibitorBrochure?)
        fun callVimeoThumbnailApi(videoId: String)
        fun cancelApiCall()
        fun saveLead(exhibitorId: Int, leadDetail: RMLead)
        fun fetchUserDetail(token: String, editionId: Int, registrationId: Int, recommendation: Int)
        fun callApi(token: String, editionId: Int, exhibitorId: Int)
        fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int)
    }
}
