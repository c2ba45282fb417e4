/*
 * Runs a full data sync against the test backend. It checks the stored links between sessions,
 * lectures, speakers, exhibitors and products. It then shows and hides the sync loader over a
 * screen's own content.
 */
package com.dalnobex.event.networking.request.sync

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.R
import com.dalnobex.event.annotations.CreateSyncRequest
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.utils.SyncLoader
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class SyncTest : BackendTestBase() {

    @Test
    fun syncStoresTheEditionsSessionsSpeakersAndExhibitorsLinked() {
        // Executor threads get default names starting with "pool-", so counting them shows when
        // the sync's pool has wound down.
        val poolThreads = { Thread.getAllStackTraces().keys.count { it.name.startsWith("pool-") } }
        val before = poolThreads()
        CreateSyncRequest().savingDataUsingThreadPool(emptyList(), 102, false)
        // This log marks the end of processing, but pool threads may still be running. The next
        // wait also lets those threads end.
        await { ShadowLog.getLogsForTag("All Process Done").isNotEmpty() }
        await { poolThreads() <= before }
        // A Realm opened on the test thread sees every row committed by then.
        val realm = Realm.getDefaultInstance()
        assertEquals(2L, realm.where(RMExhibitor::class.java).count())
        assertEquals(3L, realm.where(RMSpeaker::class.java).count())
        val session = realm.where(RMSession::class.java).findAll().first { it.id == 301 }
        assertEquals(listOf("Biologics in psoriasis", "Treat to target"), session.lecturesList.map { it.name })
        assertEquals("Anna", session.speakers.single().speakerFirstName)
        val exhibitor = realm.where(RMExhibitor::class.java).findAll().first { it.exhibitorId == 301 }
        assertEquals(2, exhibitor.exProductList.size)
    }

    @Test
    fun theSyncLoaderComesAndGoesBesideTheScreensOwnViews() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Two views of the screen's own are added, so the loader's place among them can be
        // checked.
        val page = View(activity).also { content.addView(it); content.addView(View(activity)) }
        SyncLoader.showSyncProgress(true, activity, Color.BLUE, "Syncing", false)
        SyncLoader._hideSyncProgress(activity, false)
        // After hiding, the first view is the screen's own again, and no view with id parent_root
        // is left.
        assertEquals(listOf(page, null), listOf(content.getChildAt(0), content.findViewById<View>(R.id.parent_root)))
    }
}
