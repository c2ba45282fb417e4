/*
 * Abstract Handler.Callback that reads each incoming Message's status from its data Bundle. It
 * handles a few status codes itself and passes every other message to subclasses through
 * receiveMessage. handleMessage stores the bundle before dispatching, so isSuccess and message
 * always describe the latest message when a subclass reads them from receiveMessage.
 */
package com.dalnobex.event.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.helper.mvp.ICredentialCallback

abstract class MyHandlerImpl(private val callback: ICredentialCallback?) :
    Handler.Callback {

    protected var responseCode: Int = 0
    private var bundle: Bundle? = null

    protected val isSuccess: Boolean
        get() = bundle != null && bundle!!.getBoolean(
            "SUCCESS"
        )
    @JvmName("isSuccessCall") protected fun isSuccess() = isSuccess
    @JvmName("getMessageText") protected fun getMessage() = message

    /**
     * Falls back to the localized something_went_wrong text when there is no bundle or no
     * "MESSAGE" entry.
     */
    protected val message: String
        get() {
            var bundleString = MyApp.getMyAppContext().getString(R.string.something_went_wrong)
            if (bundle != null) {
                bundleString =
                    bundle!!.getString("MESSAGE", bundleString) ?: bundleString
            }
            return bundleString
        }

    override fun handleMessage(msg: Message): Boolean {
        responseCode = msg.what
        bundle = msg.data
        // A "response_code" entry in the bundle overrides msg.what, and msg.what is used only when
        // that key is absent. For example, what=200 with response_code 503 takes the forceLogOut
        // branch.
        responseCode = bundle?.getInt("response_code", responseCode) ?: 0
        // Every branch returns false, so the Handler's own handleMessage still runs after this
        // callback.
        when (responseCode) {
            // Unauthorized / forbidden responses are not passed on
            401,
            403 -> { }
            503 -> {
                callback?.forceLogOut("App is currently inactive. Please try again later.")
            }
            205 -> {
                callback?.navigateToExSelectionAffinity()
            }
            else -> {
                receiveMessage(msg)
                return false
            }
        }
        return false
    }

    protected open fun receiveMessage(msg: Message) {}
}
