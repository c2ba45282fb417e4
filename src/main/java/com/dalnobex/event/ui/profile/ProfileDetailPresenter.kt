/*
 * Reads the own profile from preferences and Realm, turns it into display rows, and loads the
 * matchmaking criteria from the backend into the saved profile. The ProfileDetail stored under
 * "user_registration_data" is the shared state. fetchProfileRowDetail, the criteria callback and
 * saveInterests all read it, and the last two write it back. validateJoinMeeting and saveInterests
 * each wrap one backend call in the progress dialog and report errors through the view.
 */
package com.dalnobex.event.ui.profile

import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestAndProfile
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.utils.EasyPreference

/**
 * The own profile: the registration stored at login, the user's registration record and the
 * company profile last saved from EditProfileActivity, as labelled rows.
 */
class ProfileDetailPresenter(view: ProfileDetailContract.View) :
    BasePresenter<ProfileDetailContract.View>(view), ProfileDetailContract.Presenter {

    override fun fetchProfileRowDetail() {
        // Nothing happens without an attached view.
        val view = view ?: return
        // The rows come from local storage, so the refresh spinner stops at once.
        view.onSwipeRefreshing(false)
        val prefs = EasyPreference.with(MyApp.getMyAppContext())
        // Without a stored login profile the method stops here, and no rows, interests or
        // matchmaking load.
        val profile = prefs.getObject("user_registration_data", ProfileDetail::class.java) ?: return
        // A missing registration record leaves email and phone null, which ProfileRowAdapter shows
        // as "-".
        val registration = RealmSingleton.selectRecordAsJavaModel(RMRegistration::class.java, "registrationId", prefs.getInt("reg_no", 0))
        // Null until EditProfileActivity has saved once; the five company rows then hold null.
        val company = prefs.getObject(COMPANY_PROFILE, UserInterestAndProfile::class.java)
        // The meet-now state the screen reads from the preferences starts as the login's profile has it.
        if (prefs.getInt("can_go_online", -1) == -1) prefs.addInt("can_go_online", profile.canGoOnline)
            .addInt("booth_availability", profile.boothAvailability).addInt("meet_now_meeting_id", profile.meetingId).save()
        // The pair order is the screen order. Labels are resolved through the view, and values
        // stay nullable.
        val rows = listOf(
            R.string.profile_salutation to profile.salutation?.salutation,
            R.string.profile_first_name to profile.firstName,
            R.string.profile_last_name to profile.lastName,
            R.string.profile_email to registration?.email,
            R.string.profile_phone to registration?.phone,
            R.string.profile_job_title to profile.jobTitle?.name,
            R.string.profile_job_function to profile.industryJobFunction?.jobFunction,
            R.string.country to profile.country?.country,
            R.string.profile_company to profile.entityName,
            R.string.category to profile.categoryAlias,
            R.string.profile_website to company?.entityWebsite,
            R.string.profile_company_phone to company?.entityMobile,
            R.string.profile_company_email to company?.entityEmail,
            R.string.profile_address to company?.entityAddress,
            R.string.profile_bio to company?.bio
        ).map { (label, value) -> ProfileRowDetail(view.getStringRes(label), value) }
        view.onBindProfileRowDetail(profile, rows)
        // A profile without interests binds an empty list.
        view.onBindContactProdCategoryList(profile.interestedProductCategories ?: emptyList())
        // The Matchmaking tab reads the user's criteria and answers from the stored profile.
        val criteria = NetworkController.getInstance().b2BApi.callMatchMakingCriteria(prefs.getInt("edition_id", 0), prefs.getString("token", ""))
        NetworkController.getInstance().NetworkCall(criteria, object : IApiResponse<BaseResponse<List<MatchMaking>>> {
            override fun onSuccess(response: BaseResponse<List<MatchMaking>>) {
                // The profile is read again here instead of reusing the one above, so anything
                // stored while the call ran, such as saved interests, is kept. If it is gone,
                // nothing is stored or shown.
                val stored = prefs.getObject("user_registration_data", ProfileDetail::class.java) ?: return
                prefs.addObject("user_registration_data", stored.apply { b2bMatchmakingCriteria = response.data }).save()
                // The view may have detached meanwhile; then only the stored copy changes.
                this@ProfileDetailPresenter.view?.populateData(response.data.toMutableList())
            }

            // A failed criteria call changes nothing and shows no message.
            override fun onError(throwable: Throwable) {}
        })
    }

    override fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int) {
        // The dialog is hidden on both outcomes below.
        view?.showProgressDialog(view?.getStringRes(R.string.please_wait))
        val call = NetworkController.getInstance().b2BApi.validateJoinMeeting(token, meetingId)
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<ValidateJoinMeeting>> {
            override fun onSuccess(response: BaseResponse<ValidateJoinMeeting>) {
                view?.hideProgressDialog()
                view?.navigateToMeetingScreen(response.data)
            }

            override fun onError(throwable: Throwable) {
                view?.hideProgressDialog()
                // The throwable's localized message is shown as the error.
                view?.showCustomMessage(throwable.localizedMessage, false)
            }
        })
    }

    /** The interests go to the backend with the stored company profile, then into the stored profile. */
    override fun saveInterests(interests: List<ProductCategoryDetail>) {
        val prefs = EasyPreference.with(MyApp.getMyAppContext())
        // Starts from the stored company profile, so its website, phone, email, address and bio go
        // along with the interests. Without one, an empty profile is sent.
        val request = (prefs.getObject(COMPANY_PROFILE, UserInterestAndProfile::class.java) ?: UserInterestAndProfile()).apply {
            // Token and edition are filled fresh from preferences, because EditProfileActivity
            // stores its copy without a token.
            token = prefs.getString("token", ""); editionId = prefs.getInt("edition_id", 0); interestedProductCategories = interests
        }
        view?.showProgressDialog(view?.getStringRes(R.string.please_wait))
        NetworkController.getInstance().NetworkCall(NetworkController.getInstance().b2BApi.saveUserInterestAndProfile(request), object : IApiResponse<BaseResponse<Any>> {
            override fun onSuccess(response: BaseResponse<Any>) {
                view?.hideProgressDialog()
                // Only a successful save changes the stored profile, and the next
                // fetchProfileRowDetail then binds these interests. Without a stored profile
                // nothing is written.
                val stored = prefs.getObject("user_registration_data", ProfileDetail::class.java) ?: return
                prefs.addObject("user_registration_data", stored.apply { interestedProductCategories = interests }).save()
            }

            override fun onError(throwable: Throwable) {
                // On failure the stored profile keeps the old interests.
                view?.hideProgressDialog()
                view?.showCustomMessage(throwable.localizedMessage, false)
            }
        })
    }

    /**
     * COMPANY_PROFILE is shared with EditProfileActivity, which writes that entry.
     */
    companion object {
        /** The company profile last saved to the backend (a UserInterestAndProfile). */
        const val COMPANY_PROFILE = "b2b_company_profile"
    }
}
