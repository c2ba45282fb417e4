/*
 * Screen that takes an email address and asks the presenter to request registration for the
 * selected app edition. onCreate binds the views, fills the field from the EMAIL extra, creates
 * and attaches the presenter, then asks for the app edition details. onApplyTheme colours the
 * button and icon with the primary colour and wires the keyboard Done action, so Done submits only
 * after the theme has been applied. The button and Done both go through onRequestRegister, which
 * checks the email before calling the presenter. Results come back as toasts through
 * registerResponse and showErrorMessage.
 */
package com.dalnobex.event.ui.register

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import com.devs.vectorchildfinder.VectorChildFinder
import com.google.android.material.textfield.TextInputLayout
import com.dalnobex.event.R
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.ClearAbleInputEditText
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.ValidationUtil
import com.dalnobex.event.utils.customToast

class RegisterActivity : BaseActivity(), RegisterContract.View {

    /**
     * Created once in onCreate; if it is already set, the existing presenter is reattached to this
     * view.
     */
    private var presenter: RegisterContract.Presenter? = null

    private lateinit var tilEmail: TextInputLayout
    private lateinit var editMail: ClearAbleInputEditText
    private lateinit var textErrorMsg: TextView
    private lateinit var mIconRequest:AppCompatImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        statusBarLightMode(this, true)
        // Pans the window rather than resizing it, so the focused email field stays visible above
        // the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setToolbarBackButtonIcon(findViewById<Toolbar>(R.id.toolbar),R.drawable.ic_arrow_back_black_24dp,R.color.back_icon_color)
        tilEmail = findViewById(R.id.til_email)
        editMail = findViewById(R.id.edit_email)
        textErrorMsg = findViewById(R.id.text_error_msg)
        mIconRequest=findViewById(R.id.ic_request)


        findViewById<AppCompatButton>(R.id.btn_request_register).setOnClickListener {
            onRequestRegister()
        }

        editMail.setShowClearIcon(false)

        val extras = intent.extras
        if (extras != null) {
            val email = extras.getString(EMAIL, null)
            editMail.setText(email)
        }

        if (presenter == null) presenter = RegisterPresenter(this)
        presenter?.onViewAttached(this)

        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)

        val drawable = DrawableUtil.setButtonFilledDrawable(findViewById<AppCompatButton>(R.id.btn_request_register), mPrimaryColor)
        findViewById<AppCompatButton>(R.id.btn_request_register).background=drawable

        // Tints only the path named "vector_icon" inside the ic_req_regi vector, leaving its other
        // paths in their drawable colours.
        VectorChildFinder(this, R.drawable.ic_req_regi,findViewById(R.id.ic_request))
                .findPathByName("vector_icon")
                    .fillColor=mPrimaryColor

        // Returning true consumes the Done action; any other IME action returns false so the
        // default handling still runs.
        editMail.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(this, v)
                onRequestRegister()
                true
            } else false
        }
    }

    private fun onRequestRegister() {
        val emailAddress = editMail.text.toString()
        // An invalid address is stopped here: the error is shown on the field, which takes focus,
        // and no request reaches the presenter.
        if (!ValidationUtil.getInstance().validateEmail(emailAddress)) {
            editMail.error = getString(R.string.email_validation_msg)
            editMail.requestFocus()
            ControlUtil.getInstance().removeError(editMail)
            return
        }

        // selectedAppEditionId comes from BaseActivity, so the request is tied to the edition that
        // the theme was loaded for.
        presenter?.doRegister(selectedAppEditionId, emailAddress)
    }

    /**
     * Hides the error text 2000 ms after the call by posting a delayed task, then switching to the
     * UI thread.
     */
    private fun hideError() {
        Handler().postDelayed({
            runOnUiThread {
                textErrorMsg.visibility = View.INVISIBLE
            }
        }, 2000)
    }

    /**
     * Success responses always use the success style of the toast.
     */
    override fun registerResponse(message: String) {
        customToast(message, Toast.LENGTH_SHORT, true)
    }

    /**
     * isSuccess is passed on so the same toast can show either a success or a failure style.
     */
    override fun showErrorMessage(message: String, isSuccess: Boolean) {

        customToast(message, Toast.LENGTH_SHORT, isSuccess)
    }

    companion object {
        /**
         * Intent extra key whose value fills the email field when the screen opens.
         */
        const val EMAIL = "email"
    }
}
