package com.dalnobex.event.dao.local

import android.os.Handler
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import io.realm.RealmList

class LeadDao(val dataManager: IDataManager) {

    /**
     * Stores the lead (not yet synced, so the next sync uploads it) and replies with it. A new lead
     * gets a temporary id below the stored ones until the backend's sync. Its products carry only
     * their ids: the lead is linked to the stored products, which stay as they are.
     */
    fun saveLead(exhibitorId: Int, lead: RMLead, handler: Handler) {
        val saved = try {
            RealmSingleton.realm.executeTransaction { realm ->
                if (lead.isCreate)
                    // Temporary ids count down from -1. With stored ids 5 and -2 the new lead gets
                    // -3. With none, or only positive ids, it gets -1.
                    lead.exhibitorLeadId = minOf(realm.where(RMLead::class.java).min("exhibitorLeadId")?.toInt() ?: 0, 0) - 1
                // Products not found in the database are dropped from the lead.
                lead.exhibitorProducts = lead.exhibitorProducts.mapNotNullTo(RealmList()) {
                    realm.where(RMExhibitorProduct::class.java).equalTo("exhibitorProductId", it.exhibitorProductId).findFirst()
                }
                realm.insertOrUpdate(lead)
            }
            lead
        } catch (e: Exception) {
            null
        }
        sendResult(handler, saved, dataManager.getStringRes(R.string.lead_not_saved))
    }
}
