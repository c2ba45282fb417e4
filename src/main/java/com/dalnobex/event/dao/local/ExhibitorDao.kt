/*
 * Sends through sendResult the stored registration of the logged-in user when its exhibitor is
 * set; otherwise it sends null and the not-found message.
 */
package com.dalnobex.event.dao.local

import android.os.Handler
import com.dalnobex.event.R
import com.dalnobex.event.helper.mvp.IDataManager

class ExhibitorDao(val dataManager: IDataManager) {

    /** The logged-in user's registration when it belongs to an exhibitor. */
    fun getMyExhibitorDetail(appEditionId: Int, handler: Handler) {
        val registration = LoginDao(dataManager).activeRegistration()?.takeIf { it.exhibitor != null }
        sendResult(handler, registration, dataManager.getStringRes(R.string.exhibitor_detail_not_found))
    }
}
