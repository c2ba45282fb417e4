/*
 * Replies to Android Handlers with a Message: sendResult sets obj, a SUCCESS flag and, on failure,
 * a MESSAGE string. LoginDao finds the user's registration by the stored registration number.
 */
package com.dalnobex.event.dao.local

import android.os.Handler
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.authuser.RMRegistration

/** Replies to a MyHandlerImpl: SUCCESS when [result] is there, else MESSAGE = [failMessage]. */
internal fun sendResult(handler: Handler, result: Any?, failMessage: String) {
    // obtainMessage ties the message to this handler, so sendMessage delivers it on the handler's
    // thread.
    val msg = handler.obtainMessage()
    msg.obj = result
    msg.data.putBoolean("SUCCESS", result != null)
    // MESSAGE is set only on failure, so a successful reply carries just obj and SUCCESS.
    if (result == null) msg.data.putString("MESSAGE", failMessage)
    handler.sendMessage(msg)
}

class LoginDao(val dataManager: IDataManager) {

    /** The stored registration of the logged-in user. */
    internal fun activeRegistration(): RMRegistration? = RealmSingleton.selectRecordAsJavaModel(
        RMRegistration::class.java, "registrationId", dataManager.appPreferenceManager.registrationNumber
    )

    fun getActiveUserDetail(handler: Handler) {
        sendResult(handler, activeRegistration(), dataManager.getStringRes(R.string.id_not_found))
    }
}
