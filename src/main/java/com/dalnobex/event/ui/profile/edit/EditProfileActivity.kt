/*
 * Edits the company part of the profile. onCreate fills the fields from the stored company
 * profile, and Save sends the edited copy to the backend. Only after success is the copy stored
 * under COMPANY_PROFILE, the "profile_reload" flag set and the activity finished with RESULT_OK.
 * On failure the message is shown and the screen stays open.
 */
package com.dalnobex.event.ui.profile.edit

import android.os.Bundle
import com.dalnobex.event.R
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestAndProfile
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.profile.ProfileDetailPresenter.Companion.COMPANY_PROFILE
import com.dalnobex.event.utils.getTrimedText
import kotlinx.android.synthetic.main.activity_edit_profile.*

/** Edits the company profile on the backend; the profile screen reloads it when this one closes saved. */
class EditProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // An empty profile is used when none is stored, so the first successful save creates the
        // stored copy.
        val profile = easyPreference.getObject(COMPANY_PROFILE, UserInterestAndProfile::class.java) ?: UserInterestAndProfile()
        et_website.setText(profile.entityWebsite)
        et_phone.setText(profile.entityMobile)
        et_email.setText(profile.entityEmail)
        et_address.setText(profile.entityAddress)
        et_bio.setText(profile.bio)
        // The same object is filled and sent on every tap, so a retry after a failure resends the
        // latest field values.
        btn_save.setOnClickListener { save(profile) }
        getAppEditionDetail()
    }

    // The toolbar and the save button take the edition's primary colour once the theme arrives.
    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(toolbar, toolbar_title, getString(R.string.edit_profile), true)
        btn_save.setBackgroundColor(mPrimaryColor)
    }

    private fun save(profile: UserInterestAndProfile) {
        // Token and edition are set on each save, because the stored copy carries no token.
        profile.token = appToken
        profile.editionId = editionID
        profile.entityWebsite = et_website.getTrimedText()
        profile.entityMobile = et_phone.getTrimedText()
        profile.entityEmail = et_email.getTrimedText()
        profile.entityAddress = et_address.getTrimedText()
        profile.bio = et_bio.getTrimedText()
        showProgressDialog(getStringRes(R.string.please_wait))
        val call = NetworkController.getInstance().b2BApi.saveUserInterestAndProfile(profile)
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<Any>> {
            override fun onSuccess(response: BaseResponse<Any>) {
                hideProgressDialog()
                // Cleared before storing, so the preferences copy holds no token.
                // ProfileDetailPresenter sets it again when it resends the profile.
                profile.token = null
                easyPreference.addObject(COMPANY_PROFILE, profile).save()
                easyPreference.addBoolean("profile_reload", true).save()
                // RESULT_OK is set only here, after the stored copy has changed.
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(throwable: Throwable) {
                hideProgressDialog()
                showCustomMessage(throwable.localizedMessage, false)
            }
        })
    }
}
