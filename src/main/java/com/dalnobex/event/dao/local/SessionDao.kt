package com.dalnobex.event.dao.local

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassData
import com.dalnobex.event.helper.mvp.IPassList
import com.dalnobex.event.helper.mvp.PassDataObject
import com.dalnobex.event.helper.mvp.PassList
import com.dalnobex.event.networking.response.syncresponse.items.RMItem
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession

class SessionDao(val dataManager: IDataManager) {

    fun getSessionDetail(sessionId: Int, handler: IPassData<RMSession?>) {
        val passData = PassDataObject<RMSession?>()
        passData.data = RealmSingleton.selectRecordAsJavaModel(RMSession::class.java, "id", sessionId)
        passData.success = passData.data != null
        if (passData.data == null) passData.message = dataManager.getStringRes(R.string.session_detail_not_found)
        handler.handleData(passData)
    }

    /** By course: an "all courses" entry (id R.id.sort_by_course) and the edition's courses by name. */
    fun getCategoryListByType(sortByTypeId: Int, isRefresh: Boolean, handler: IPassList<SessionFilterDetail?>) {
        val passList = PassList<SessionFilterDetail?>()
        val list = mutableListOf<SessionFilterDetail?>()
        if (sortByTypeId == R.id.sort_by_course) {
            list.add(filter(R.id.sort_by_course, dataManager.getStringRes(R.string.all_courses), 0))
            RealmSingleton.fetchAsMutableList(RMItem::class.java, "editionId", dataManager.appPreferenceManager.editionId).sortedBy { it.name }
                .forEach { list.add(filter(it.id, it.name ?: "", it.sessions.size)) }
        }
        passList.success = list.isNotEmpty()
        passList.list = list
        handler.handleData(passList)
    }

    private fun filter(id: Int, name: String, count: Int) = SessionFilterDetail().apply {
        this.id = id
        this.name = name
        this.dataCount = count
    }
}
