/*
 * Shows a support form where the user picks a feedback category, enters an email and a comment,
 * and sends them to the server. onCreate wires the views and listeners and loads the active app
 * edition id; if that id cannot be read, it leaves for a selection screen. For a logged-in user it
 * fills the email from the stored user in the background. onApplyTheme recolors the toolbar,
 * status bar and field tints. onSendClick validates the input and builds a request, which
 * postAppSupport completes from preferences and sends asynchronously.
 */
package com.dalnobex.event.ui.support

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAppCompatEditText
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.support.PostAppSupportRequest
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.base.BaseAnimationActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.ValidationUtil
import com.dalnobex.event.utils.customToast
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.setStatusBarColor
import retrofit2.Call

class SupportActivity : BaseAnimationActivity() {
    /**
     * Index into typeList chosen in onTypeClick. The request sends editType's text, not this
     * index.
     */
    private var selectedType: Int = 0

    /**
     * Order fixes the indices: 0 is suggestion, 1 is question and 2 is report issue.
     */
    private lateinit var typeList: Array<String>

    private lateinit var editEmail: TextInputEditText
    private lateinit var editComment: TextInputEditText
    /**
     * Tapping this field opens the category chooser in onTypeClick.
     */
    private lateinit var editType: MyAppCompatEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpEmptyToolBar(toolbar)
        val title = findViewById<AppCompatTextView>(R.id.toolbar_title)
        title.setText(getString(R.string.support))
        findViewById<AppCompatImageView>(R.id.back_icon).setOnClickListener { onBackPressed() }
        BaseActivity.statusBarLightMode(this, updateViewBackgroundToDefault = false)


        editComment = findViewById(R.id.edit_comment)
        editEmail = findViewById(R.id.edit_email)
        editType = findViewById(R.id.edit_type)
        editType.setOnClickListener { onTypeClick() }
        val sendButton: AppCompatTextView = findViewById(R.id.toolbar_submit)
        sendButton.setOnClickListener {  onSendClick() }

        // The field starts on index 0, so a category is filled in before the user picks one.
        typeList = arrayOf(getString(R.string.suggestion), getString(R.string.question), getString(R.string.report_issue))
        selectedType = 0
        editType.setText(typeList[selectedType])

        // Reading the active edition id can throw. On failure the message is shown, the activity
        // moves to the selection screen and finishes, and it returns early so the edition fetch
        // and user lookup below never run.
        try {
            selectedAppEditionId = appPreferenceManager.activeAppEditionId
        } catch (e: Exception) {
            showToastMessage(e.message)
            navigateToExSelectionAffinity()
            finish()
            return
        }
        getAppEditionDetail(selectedAppEditionId)

        if (isLoggedIn) {
            // Prefill the email of the logged-in user and hide the contact fields
            LoginDao(this).getActiveUserDetail(
                Handler(
                    Looper.getMainLooper(), object : MyHandlerImpl(
                        this
                    ) {
                        // Runs on the main looper, so the view changes below happen on the UI
                        // thread.
                        override fun receiveMessage(msg: Message) {
                            if (isSuccess) {
                                // A null body leaves the contact fields visible so the user can
                                // type an email by hand.
                                val body = msg.obj as RMRegistration?
                                if (body != null) {
                                    // The email is set before the field is hidden, so onSendClick
                                    // still reads and validates it for a logged-in user.
                                    editEmail.setText(body.email)
                                    findViewById<AppCompatTextView>(R.id.txt_contact_details)?.gone()
                                    findViewById<TextInputLayout>(R.id.til_email)?.gone()
                                    editEmail.gone()
                                }
                            }
                        }
                    }
                )
            )
        }
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(mPrimaryColor)
        setStatusBarColor(this, mPrimaryColor)

        val toolbarSubtitle = findViewById<AppCompatTextView>(R.id.toolbar_subtitle)
        toolbarSubtitle.gone()

        // All three input fields get the same tint built from the edition's primary color.
        ViewCompat.setBackgroundTintList(editType, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editEmail, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editComment, ColorUtil.getEditColorStateList(this, mPrimaryColor))
    }

    /**
     * The chosen label is copied into editType, and any earlier error on that field is cleared.
     */
    private fun onTypeClick() {
        AlertDialog.Builder(this)
            .setItems(typeList) { _, which ->
                selectedType = which
                editType.setText(typeList[selectedType])
                ControlUtil.getInstance().setEditError(editType, null)
            }
            .create()
            .show()
    }

    private fun onSendClick() {
        // The network check comes before validation, so an offline send shows only the toast and
        // flags no fields.
        if (!isNetworkConnected) {
            showToastMessage(R.string.no_internet)
            return
        }

        val email = editEmail.text.toString().trim { it <= ' ' }
        val control = ControlUtil.getInstance()

        // Old errors are cleared first. Validation then stops at the first bad field, so the
        // comment error appears only once the email passes.
        control.setEditError(editEmail, null)
        control.setEditError(editComment, null)

        // Both an empty and a malformed email show the same "field required" message.
        if (TextUtils.isEmpty(email) || !ValidationUtil.getInstance().validateEmail(email)) {
            control.setEditError(editEmail, getString(R.string.err_msg_field_required))
            return
        }
        val comment = editComment.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(comment)) {
            control.setEditError(editComment, getString(R.string.err_msg_field_required))
            return
        }

        val request = PostAppSupportRequest()
        // The category is sent as its displayed label, so its value follows the app's current
        // language.
        request.setType(editType.text.toString().trim { it <= ' ' })
        request.setEmail(email)
        // The registration id is attached only for a logged-in user; guest requests carry just the
        // email.
        if (isLoggedIn) {
            request.setRegistrationId(registrationNumber)
        }
        request.setMessage(comment)

        postAppSupport(request)

    }

    private fun postAppSupport(mSupportReq: PostAppSupportRequest) {
        showProgressDialog(R.string.sending)
        // The edition and event ids come from preferences and are 0 when no value is stored.
        mSupportReq.setEditionId(easyPreference.getInt("edition_id", 0))
        mSupportReq.setEventId(easyPreference.getInt("event_id", 0))
        val token: String? = easyPreference.getString("token", "")
        if (token != null) {
            val call: Call<BaseResponse<Any>> =
                NetworkController.getInstance().getApiMethods().postAppSupport(token, mSupportReq)

            // The result arrives through callbacks. Both callbacks hide the progress dialog shown
            // above.
            NetworkController.getInstance().NetworkCall<BaseResponse<Any>>(call, object :
                IApiResponse<BaseResponse<Any>> {
                // The server's msg is shown as a success toast; the form keeps its entered text.
                override fun onSuccess(response: BaseResponse<Any>) {
                    hideProgressDialog()
                    customToast(this@SupportActivity, response.msg, isSuccess = true)
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                    Log.e("Support", Unit.toString())
                    hideProgressDialog()
                    // A FailureException's own error message is preferred, with the generic failed
                    // string as a fallback. The return stops a second toast from the general
                    // branch below.
                    if (throwable is FailureException) {
                        val error = throwable.error
                        error.message?.let {
                            customToast(this@SupportActivity, it)
                        }
                            ?: run { customToast(this@SupportActivity, getStringRes(R.string.failed)) }
                        return
                    }
                    // Other throwables show their localized message, or the generic failed string
                    // when that message is null.
                    throwable.localizedMessage?.let { customToast(this@SupportActivity, it) }
                        ?: run { customToast(this@SupportActivity, getStringRes(R.string.failed)) }
                }
            }
            )
        }
    }

    companion object {
        private const val TAG = "SupportActivity"
    }

}
