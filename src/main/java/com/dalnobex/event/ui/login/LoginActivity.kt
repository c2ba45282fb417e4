/*
 * Runs the login screen, where a user signs in with an email and a numeric registration number or
 * continues as a guest; both paths build a GuestRequest and pass it to the presenter. The
 * presenter answers through the view callbacks: loggedInSuccess and guestAccessSuccess choose what
 * to download, downloadSuccess and downloadFailed open the home page, and proceedWithSession
 * stores the session in preferences and Realm before routing onward. The presenter is created once
 * in handleIntent, attached in onResume and released in onDestroy. The companion flags set by
 * navigate and navigateTo decide how proceedWithSession finishes.
 */
package com.dalnobex.event.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.textfield.TextInputEditText
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiDownloadManager
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authapp.RMEdition
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstract
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAuthor
import com.dalnobex.event.networking.response.user.UserSession
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.base.IBaseRepository
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.register.RegisterActivity
import com.dalnobex.event.ui.signup.SignUpActivity
import com.dalnobex.event.utils.ClearAbleInputEditText
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.loadImageWithLoader
import com.dalnobex.event.utils.createLoader
import com.dalnobex.event.utils.customToast
import com.dalnobex.event.utils.getString
import com.dalnobex.event.utils.makeStatusBarTransparent
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.ShowHidePasswordEditText
import com.dalnobex.event.utils.ValidationUtil
import io.realm.RealmResults

class LoginActivity : BaseActivity(), LoginContract.View {
    /**
     * Set only after the email has passed validation in onLoginClick.
     */
    private var userEmail: String? = null
    /**
     * Stays 0 until the registration text parses as an Int.
     */
    private var userRegNo = 0

    /**
     * Created lazily in handleIntent, so every other use guards against null.
     */
    private var presenter: LoginContract.Presenter? = null

    private lateinit var acEmail: ClearAbleInputEditText
    private lateinit var editRegNo: ShowHidePasswordEditText
    private lateinit var btnLogin: AppCompatButton
    private lateinit var btnSignUp: AppCompatButton
    private lateinit var textLoginMsg: TextView
    private lateinit var txtContinueGuest: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarLightMode(this, true)
        makeStatusBarTransparent(this)
        setContentView(R.layout.activity_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbarBackButtonIcon(toolbar, R.drawable.ic_close_svg, R.color.back_icon_color)

        acEmail = findViewById(R.id.edit_email)
        editRegNo = findViewById(R.id.edit_reg_no)
        btnLogin = findViewById(R.id.btn_login)
        btnSignUp = findViewById(R.id.btn_signUp)
        textLoginMsg = findViewById(R.id.text_login_msg)
        txtContinueGuest = findViewById(R.id.text_continue_guest)

        //view clicks
        findViewById<AppCompatButton>(R.id.btn_login).setOnClickListener(this::onLoginClick)
        txtContinueGuest.setOnClickListener { onGuestClick() }
        findViewById<AppCompatTextView>(R.id.text_req_reg).setOnClickListener { onRequestClick() }

        // Pressing Done on the registration field runs the same path as tapping login; returning
        // true marks the action handled, and false leaves any other action to the default
        // handling.
        editRegNo.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLoginClick(btnLogin)
                return@setOnEditorActionListener true
            }
            false
        }
        // Creates the presenter if needed, then asks BaseActivity for the app edition details.
        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets later reads of intent, such as the force-logout extras
        // in onApplyTheme, see this new intent instead of the one that first started the screen.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        // The null check keeps one presenter across repeated intents instead of building a new one
        // each time.
        if (presenter == null) presenter = LoginPresenter(this, IBaseRepository(easyPreference))
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        if (presenter != null) presenter!!.validateExhibition()
        editRegNo.tintColor = ContextCompat.getColor(this, R.color.icon_tint)
        acEmail.showClearIcon = false
        editRegNo.showPasswordToggle = false
        acEmail.tintColor = ContextCompat.getColor(this, R.color.icon_tint)
        // Only a flag value of exactly 1 enables login; 0 or any other value disables the button.
        enableLoginButton(appEdition.enableLoginButton == 1)
        // When the flag is not 1 the message view keeps whatever text the layout gave it.
        if (appEdition.enableLoginMessage == 1) {
            textLoginMsg.text = appEdition.loginMessage
        }
        val extras = intent.extras
        if (extras != null) {
            // The dialog needs both parts: force=true with an empty or missing message shows
            // nothing.
            val force = extras.getBoolean(FORCE_LOG_OUT, false)
            val msg = extras.getString(FORCE_LOG_OUT_MSG, null)
            if (force && !TextUtils.isEmpty(msg)) {
                showInfoDialog(msg)
            }
        }
        // set application parameters
        val url = ApiServiceUtil.makeUrl(appPreferenceManager, appEdition.logo)
        val loader = createLoader(mPrimaryColor)
        loader.start()
        loadImageWithLoader(this, url,
                findViewById<AppCompatImageView>(R.id.imgBackDrop),
                loader)

        // Login and sign-up get filled backgrounds, while the guest button gets an outline with
        // text in the same primary colour.
        DrawableUtil.setButtonFilledDrawable(btnLogin, mPrimaryColor)
        DrawableUtil.setButtonFilledDrawable(btnSignUp, mPrimaryColor)
        DrawableUtil.setButtonStrokeDrawable(txtContinueGuest, mPrimaryColor)
        txtContinueGuest.setTextColor(mPrimaryColor)
    }

    private fun enableLoginButton(isEnable: Boolean) {
        btnLogin.isEnabled = isEnable
    }

    override fun onResume() {
        super.onResume()
        // Reattached on every resume, so the presenter has a view again after the screen returns
        // to the foreground.
        if (presenter != null) presenter!!.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) presenter!!.onViewDestroy()
    }

    /**
     * The navigation menu has no role on this screen, so the call does nothing.
     */
    override fun invalidateNavigationMenu(visibility: Boolean) {}
    private fun onBackClick() {
        navigateToExSelectionAffinity()
        finish()
    }

    private fun onRequestClick() {
        // A valid email is passed ahead to the registration screen under "email"; otherwise that
        // screen opens with no extras.
        val email = acEmail.text.toString()
        if (ValidationUtil.getInstance().validateEmail(email)) {
            val bundle = Bundle()
            bundle.putString("email", email)
            navigateTo(RegisterActivity::class.java, bundle)
        } else {
            navigateTo(RegisterActivity::class.java)
        }
    }

    private fun onLoginClick(view: View) {
        // Old errors on both fields are cleared first, so only the field that fails this attempt
        // shows an error.
        KeyboardUtils.hideSoftInput(this, view)
        showErrorMessage(acEmail, null)
        showErrorMessage(editRegNo, null)
        val email = acEmail.text.toString()
        // The email is checked first, and the first failing check returns, so at most one error
        // appears per tap.
        if (!ValidationUtil.getInstance().validateEmail(email)) {
            showErrorMessage(acEmail, getString(R.string.email_validation_msg))
            return
        }
        // Null text becomes an empty string, so the isEmpty check also covers a field with no
        // text.
        val regNo = editRegNo.text?.toString() ?: ""
        if (TextUtils.isEmpty(regNo)) {
            showErrorMessage(editRegNo, getString(R.string.reg_validation_msg))
            return
        }
        // A non-numeric number throws at regNo.toInt() here after "mail" has already been saved;
        // the exception is only printed, and the parse below reports it.
        try {
            easyPreference.addString("mail", email).save()
            easyPreference.addInt("reg_no", regNo.toInt()).save()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        userEmail = email
        // This parse is the one that stops the flow: "12a", or "99999999999" (outside the Int
        // range), shows reg_invalid_reg_no and no request is sent.
        try {
            userRegNo = regNo.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMessage(editRegNo, getString(R.string.reg_invalid_reg_no))
            return
        }
        val guestRequest = GuestRequest()
        // The edition id is read from preferences with default 0, while the presenter also gets
        // selectedAppEditionId and editionID from BaseActivity.
        guestRequest.appEditionId = easyPreference.getInt("selected_app_edition_id", 0)
        guestRequest.deviceId = appUniqueId
        guestRequest.email = userEmail
        guestRequest.registrationID = userRegNo
        presenter?.login(selectedAppEditionId, editionID, guestRequest)
    }

    private fun onGuestClick() {
        // A guest request has no email and leaves registrationID at its default.
        val guestRequest = GuestRequest()
        guestRequest.appEditionId = easyPreference.getInt("selected_app_edition_id", 0)
        guestRequest.deviceId = appUniqueId
        guestRequest.email = null
        presenter?.login(selectedAppEditionId, editionID, guestRequest)
    }

    override fun loggedInSuccess(appEditionId: Int) {
        // The first login for an edition fetches every API service; after that edition is marked
        // downloaded, only the credential services are fetched again.
        if (!appPreferenceManager.isDataDownloaded(appEditionId)) {
            presenter?.downloadAllData(appEditionId, ApiDownloadManager.getAllApiServices())
        } else {
            presenter?.downloadAllData(appEditionId, ApiDownloadManager.getCredentialApiServices())
        }
    }

    override fun guestAccessSuccess(appEditionId: Int) {
        // A guest whose edition is not yet downloaded triggers a download with a null service
        // list; otherwise the download step is skipped and downloadSuccess opens the home page
        // directly.
        if (!appPreferenceManager.isDataDownloaded(appEditionId)) {
            presenter?.downloadAllData(appEditionId, null)
        } else {
            downloadSuccess(appEditionId)
        }
    }

    override fun showErrorMessage(editText: TextInputEditText, message: String?) {
        // A null message clears the error; the field is focused either way before ControlUtil is
        // called on it.
        editText.error = message
        editText.requestFocus()
        ControlUtil.getInstance().removeError(editText)
    }

    /**
     * Messages without a target field are not shown on this screen.
     */
    override fun showErrorMessage(message: String?) {}
    override fun showResponseMessage(message: String, isSuccess: Boolean) {
        customToast(this, message, Toast.LENGTH_SHORT, isSuccess)
    }

    override fun downloadSuccess(appEditionId: Int) {
        // Setting this flag sends later logins for the edition down the credential-only path and
        // lets guests skip the download.
        appPreferenceManager.setDataDownloaded(appEditionId, true)
        Log.d(TAG, "downloadSuccess: $appEditionId")
        HomePageActivity.navigateToAffinity(this)
    }

    override fun downloadFailed(message: String) {
        // A failed download still opens the home page but does not set the downloaded flag, so the
        // next login repeats the full download.
        Log.d(TAG, "downloadFailed: $message")
        HomePageActivity.navigateToAffinity(this)
    }

    override fun onBackPressed() {
        // RESULT_CANCELED is set for any caller that started this screen for a result before the
        // screen finishes, then the parent is navigated up to.
        setCancelIntent()
        super.onBackPressed()
        NavUtils.navigateUpFromSameTask(this)
    }

    override fun proceedWithSession(rmRegistration: RMRegistration?, profileDetail: ProfileDetail?) {
        // Session ids come from preferences with default 0 and the token with default "", so
        // missing values are stored as these defaults.
        val rmUserSession = UserSession()
        rmUserSession.appId = easyPreference.getInt("selected_app_edition_id", 0)
        rmUserSession.editionId = easyPreference.getInt("edition_id", 0)
        rmUserSession.eventId = easyPreference.getInt("event_id", 0)
        rmUserSession.accessToken = easyPreference.getString("token", "")
        // A null registration means a guest session: userId 0, the GUEST type, and -1 stored as
        // MOBILE_PERSONA.
        if (rmRegistration != null) {
            rmUserSession.userId = rmRegistration.registrationId
            if (rmRegistration.exhibitorAppAccess == 1) {
                rmUserSession.userType = createUserType(rmRegistration.mobilePersona)
            } else {
                rmUserSession.userType = createUserType(rmRegistration.mobilePersona)
            }
        } else {
            rmUserSession.userId = 0
            rmUserSession.userType = EnumMobilePersona.GUEST.string
        }
        easyPreference.addObject("USER_SESSION_DETAILS", rmUserSession).save()
        easyPreference.addString("USER_TYPE", rmUserSession.userType).save()
        easyPreference.addInt("MOBILE_PERSONA", if (rmRegistration == null) -1 else rmRegistration.mobilePersona).save()
        // These flags are written on every session start, and reload_persona_based_elements is
        // reset to false each time.
        easyPreference.addBoolean("app_first_launch", true).save()
        easyPreference.addBoolean("app_first_launch", true).save()
        easyPreference.addBoolean("show_sync_loader", true).save()
        easyPreference.addBoolean("show_sync_save_loader", true).save()
        easyPreference.addBoolean("home_reload", true).save()
        easyPreference.addBoolean("check_attendees_module", true).save()
        easyPreference.addBoolean("reload_persona_based_elements", false).save()
        easyPreference.addBoolean("pref_is_notification_enabled", true).save()
        if (rmRegistration != null) {
            // The exhibitor id is stored only when the registration carries one; otherwise any
            // earlier value stays in preferences.
            if (rmRegistration.exhibitorId != null) {
                easyPreference.addInt("exhibitor_id", rmRegistration.exhibitorId!!.toInt()).save()
            }
        }
        // The time zone is copied into preferences, AppConstants and DateTimeUtil only when the
        // edition row exists in Realm; otherwise the earlier values stay.
        val rmEdition: RMEdition? = RealmSingleton.selectRecordAsCopy(RMEdition::class.java, "editionId", rmUserSession.editionId)
        if (rmEdition != null) {
            easyPreference.addString("event_time_zone", rmEdition.timeZone).save()
            AppConstants.eventTimeZone = rmEdition.timeZone
            // DateTimeUtil reads the value back from preferences, so it receives the time zone
            // saved just above.
            DateTimeUtil.getInstance().timeZone = easyPreference.getString("event_time_zone", null)
        }
        // The profile is stored on the session as a string from the getString extension, or null
        // when absent.
        rmUserSession.profileDetail = if (profileDetail == null) null else profileDetail.getString()
        RealmSingleton.insertObjectSyncT(rmUserSession)
        easyPreference.addInt("status_b2b", if (rmRegistration == null) 0 else rmRegistration.b2bStatus).save()
        // Without a registration time zone, the device's current time zone from DateTimeUtil is
        // stored instead.
        easyPreference.addString("selected_time_zone", rmRegistration?.timeZone ?: DateTimeUtil.getInstance().currentTimeZone).save()
        easyPreference.addInt("profile_complete_b2b", if (rmRegistration == null) 0 else rmRegistration.b2bCompletionProfile).save()
        // In one transaction, the author lists of this edition's abstracts are cleared and then
        // every RMAuthor row is deleted, not only this edition's.
        val abstractsRealmResults: RealmResults<RMAbstract> = RealmSingleton.fetchRealmResults(RMAbstract::class.java, "editionId", editionID)
        abstractsRealmResults.realm.executeTransaction { realm: io.realm.Realm ->
            for (rmAbstract in abstractsRealmResults) {
                rmAbstract.authors.clear()
            }
            realm.delete(RMAuthor::class.java)
        }
        DateTimeUtil.getInstance().isLoggedIn = easyPreference.getBoolean("is_user_logged_in", false)
        DateTimeUtil.getInstance().b2bAccessAllowed = easyPreference.getInt("status_b2b", 0) == 1
        // Onboarding opens only for a registered user with a non-zero b2bStatus who also lacks a
        // time zone, has a status other than 1, or has an incomplete profile; for example status 1
        // with completion 0 goes to onboarding, status 1 with completion 1 and a time zone does
        // not, and status 0 never does.
        if (rmRegistration != null && rmRegistration.b2bStatus != 0 && (rmRegistration.timeZone == null
                        || rmRegistration.b2bStatus != 1 || rmRegistration.b2bCompletionProfile != 1)) {
            val bundle = Bundle()
            bundle.putBoolean("is_initial_request", true)
            bundle.putString(OnBoardingActivity.SELECTED_TIME_ZONE, eventTimeZone)
            OnBoardingActivity.navigateToSingleInstanceAndClearStack(this, bundle)
        } else {
            // Set by navigateTo: the caller gets RESULT_OK and this screen finishes; after
            // navigate, the home page opens instead.
            if (isActivityResult) {
                setSuccessIntent()
            } else {
                HomePageActivity.navigateToSingleInstance(this)
            }
            Log.d(TAG, "proceedWithSession: $callingActivity--")
        }
        Log.d("LogIN", forceRefresh.toString())
        // The refresh broadcast is sent after whichever route was taken, whenever the companion
        // flag is true.
        if (forceRefresh) {
            sendLoggedInIntent()
        }
    }

    /**
     * Maps persona codes 0 to 4 onto persona names, so 3 gives DELEGATE; any other code gives an
     * empty string.
     */
    private fun createUserType(mobilePersona: Int): String {
        when (mobilePersona) {
            0 -> return EnumMobilePersona.EXHIBITOR.string
            1 -> return EnumMobilePersona.GUEST.string
            2 -> return EnumMobilePersona.VISITOR.string
            3 -> return EnumMobilePersona.DELEGATE.string
            4 -> return EnumMobilePersona.ORGANIZER.string
        }
        return ""
    }

    fun onSignUpClick(view: View) {
        val bundle = Bundle()
        // The form address is the fixed prefix followed by editionID, passed to SignUpActivity
        // under "URL".
        val url = "https://forms.example/online-forms/" + editionID
        bundle.putString("URL", url)
        navigateTo(SignUpActivity::class.java, bundle)
        Log.d(TAG, "onSignUpClick: $url")
    }

    fun showPopup() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_layout, null, false)

        // create the popup window
        val width = 250
        // Both sizes are passed to PopupWindow as pixels, and the window is centred on screen.
        val height = 250
        val focusable = true // lets taps outside the popup also dismiss it
        val popupWindow = PopupWindow(popupView, width, height, focusable)

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(findViewById<View>(R.id.btn_login), Gravity.CENTER, 0, 0)
    }

    private fun sendLoggedInIntent() {
        val intent = Intent()
        // Only the action is set; LocalBroadcastManager delivers it to receivers registered in
        // this app's process.
        intent.action = "REFRESH_PREFERENCES"
        LocalBroadcastManager.getInstance(MyApp.getMyAppContext()).sendBroadcast(intent)
    }

    private fun setCancelIntent() {
        // An empty intent is enough, since callers receive only the result code.
        setResult(RESULT_CANCELED, Intent())
    }

    private fun setSuccessIntent() {
        // Finishing right after setResult hands RESULT_OK back to the caller's onActivityResult.
        setResult(RESULT_OK, Intent())
        finish()
    }

    companion object {
        private const val TAG = "LoginActivity"
        /**
         * Request code passed by navigateTo so callers can recognise this screen's result.
         */
        const val LOGIN_REFRESH_CODE = 5470
        /**
         * Companion flags are shared by every instance and keep their values until the next
         * navigate or navigateTo call.
         */
        var forceRefresh = false
        var isActivityResult = false
        /**
         * Extra keys read in onApplyTheme to show a forced logout message.
         */
        const val FORCE_LOG_OUT = "force_log_out"
        const val FORCE_LOG_OUT_MSG = "force_log_out_msg"

        fun navigate(activity: Activity, forceRefresh: Boolean = true) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            // The flags are set after startActivity returns, which happens before the new activity
            // runs any callback; a success opens the home page.
            Companion.forceRefresh = forceRefresh
            // Cleared so that a success opens the home page instead of returning a result to an
            // earlier caller.
            Companion.isActivityResult = false
        }

        /**
         * Starts the screen for a result with LOGIN_REFRESH_CODE; on success proceedWithSession
         * returns RESULT_OK and finishes the screen.
         */
        fun navigateTo(activity: Activity, forceRefresh: Boolean = true, isActivityResult: Boolean = true) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), LOGIN_REFRESH_CODE)
            Companion.forceRefresh = forceRefresh
            Companion.isActivityResult = isActivityResult
        }
    }
}
