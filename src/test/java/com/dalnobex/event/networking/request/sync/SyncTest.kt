package com.dalnobex.event.networking.request.sync

import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.annotations.CreateSyncRequest
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class SyncTest : BackendTestBase() {

    @Test
    fun syncStoresTheEditionsSessionsSpeakersAndExhibitorsLinked() {
        CreateSyncRequest().savingDataUsingThreadPool(emptyList(), 102, false)
        await { ShadowLog.getLogsForTag("All Process Done").isNotEmpty() }
        val realm = Realm.getDefaultInstance()
        assertEquals(2L, realm.where(RMExhibitor::class.java).count())
        assertEquals(3L, realm.where(RMSpeaker::class.java).count())
        val session = realm.where(RMSession::class.java).findAll().first { it.id == 301 }
        assertEquals(listOf("Biologics in psoriasis", "Treat to target"), session.lecturesList.map { it.name })
        assertEquals("Anna", session.speakers.single().speakerFirstName)
        val exhibitor = realm.where(RMExhibitor::class.java).findAll().first { it.exhibitorId == 301 }
        assertEquals(2, exhibitor.exProductList.size)
    }
}
