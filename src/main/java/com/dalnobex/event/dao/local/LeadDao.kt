package com.dalnobex.event.dao.local

import android.os.Handler
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead

class LeadDao(val dataManager: IDataManager) {

    /**
     * Stores the lead (not yet synced, so the next sync uploads it) and replies with it. A new lead
     * gets a temporary id below the stored ones until the backend's sync.
     */
    fun saveRegistration(exhibitorId: Int, lead: RMLead, handler: Handler) {
        val saved = try {
            if (lead.isCreate)
                lead.exhibitorLeadId = minOf(RealmSingleton.realm.where(RMLead::class.java).min("exhibitorLeadId")?.toInt() ?: 0, 0) - 1
            RealmSingleton.insertObjectSyncT(lead)
            lead
        } catch (e: Exception) {
            null
        }
        sendResult(handler, saved, dataManager.getStringRes(R.string.lead_not_saved))
    }
}
