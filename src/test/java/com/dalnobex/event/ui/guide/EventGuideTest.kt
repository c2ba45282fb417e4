/*
 * DeviceCalendar is registered under CalendarContract.AUTHORITY. It keeps inserted events in an
 * in-memory SQLite table and answers queries from it, so the guide can find what it has added.
 * EventGuideTest opens the event guide and checks its date card and the add-to-calendar flow: the
 * permission request, the result passed to the fragment with request code 11, the event and
 * reminder inserts, and that reopening finds the event. Permission grants, toasts and insert
 * records come from Robolectric shadows of the app, activity and content resolver.
 */
package com.dalnobex.event.ui.guide

import android.Manifest
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardEventInfoView
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.authapp.RMEdition
import com.dalnobex.event.ui.StartChainTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The device calendar: keeps the events inserted in a table and answers a query by its selection. */
class DeviceCalendar : ContentProvider() {
    /**
     * SQLiteDatabase.create(null) opens an in-memory database, built on first access; deleted
     * defaults to 0 for every inserted row.
     */
    val events: SQLiteDatabase by lazy { SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, " +
        "calendar_id, title, description, eventLocation, eventTimezone, dtstart INTEGER, dtend INTEGER, hasAlarm, deleted INTEGER DEFAULT 0)") } }
    override fun onCreate() = true
    /**
     * Only Events.CONTENT_URI rows are stored, and their new row id becomes the returned URI's id;
     * any other URI, reminders included, gets id 1 and stores nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, if (uri == CalendarContract.Events.CONTENT_URI) events.insert("events", null, values) else 1L)
    /**
     * Runs the caller's projection, selection, args and order against the table, without grouping.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        events.query("events", projection, selection, args, null, null, sortOrder)
    /**
     * Deletes by the id at the end of the URI and ignores the selection.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = events.delete("events", "_id = ?", arrayOf("${ContentUris.parseId(uri)}"))
    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/** The event guide and adding the event to the device calendar. */
class EventGuideTest : StartChainTestBase() {

    @Test
    fun theGuideShowsTheEventDatesAndOnFirstUseAddsOneCalendarEventOnThemWhichStaysWhenTheGuideReopens() {
        val app = RuntimeEnvironment.getApplication()
        // Registered before the guide opens, so the guide's calendar queries read this table.
        val calendar = Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
        val home = loginToHome()
        home.replaceFragmentsFromSideMenu("EVENT_GUIDE", "Event Guide")
        runUntil { home.findText("International Dermatology Congress") != null }
        val dates = home.findViewById<CardEventInfoView>(R.id.layout_date_time)
        // The label reads add_to_device_calendar once the guide has checked and found nothing to
        // mark as added.
        runUntil { dates.txtAddToDeviceCalendar.text == app.getString(R.string.add_to_device_calendar) }
        val texts = dates.texts().map { it.text.toString() }
        // Only the first two texts are compared: the date range and the time range.
        assertEquals(listOf("09 Mar - 11 Mar, 2026", "09:00 AM - 06:00 PM"), texts.take(2))

        dates.txtAddToDeviceCalendar.performClick()
        val permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        // The tap asks for write and read calendar permissions, in that order.
        assertEquals(permissions.toList(), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*permissions)
        // The result is delivered to the fragment by hand, with request code 11 and 0,
        // PERMISSION_GRANTED, for both permissions.
        home.supportFragmentManager.fragments.filterIsInstance<EventGuideActivity>().single().onRequestPermissionsResult(11, permissions, intArrayOf(0, 0))
        // The reminder is inserted on the worker thread after the label is posted.
        runUntil { dates.txtAddToDeviceCalendar.text == app.getString(R.string.added_to_device_calendar) &&
            shadowOf(app.contentResolver).insertStatements.size == 2 }
        // The two inserts are the event and its reminder.
        val inserts = shadowOf(app.contentResolver).insertStatements
        val event = inserts.single { it.uri == CalendarContract.Events.CONTENT_URI }.contentValues
        assertEquals("International Dermatology Congress", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals("Hall 4, Exhibition Centre, Trade Centre Road", event.getAsString(CalendarContract.Events.EVENT_LOCATION))
        val edition = RealmSingleton.selectRecordAsCopy(RMEdition::class.java, "editionId", 102)!!
        // Start and end come from the stored edition 102 and are compared as a pair.
        assertEquals(edition.start.time to edition.end.time, event.getAsLong(CalendarContract.Events.DTSTART) to event.getAsLong(CalendarContract.Events.DTEND))
        // The reminder is set 5 minutes before.
        assertEquals(5, inserts.single { it.uri == CalendarContract.Reminders.CONTENT_URI }.contentValues
            .getAsInteger(CalendarContract.Reminders.MINUTES))

        // Left and reopened, the guide finds the event, which stays, and a tap adds no second one.
        home.replaceFragmentsFromSideMenu("HOME", "Home")
        // Reopening builds a new card, so the wait needs a view other than dates that already
        // shows the added label.
        home.replaceFragmentsFromSideMenu("EVENT_GUIDE", "Event Guide")
        runUntil { home.findViewById<CardEventInfoView>(R.id.layout_date_time)
            ?.let { it !== dates && it.txtAddToDeviceCalendar.text == app.getString(R.string.added_to_device_calendar) } == true }
        // Still exactly one event in the provider's table.
        assertEquals(1, DatabaseUtils.queryNumEntries(calendar.events, "events"))
        home.findViewById<CardEventInfoView>(R.id.layout_date_time).txtAddToDeviceCalendar.performClick()
        // No progress dialog appears on the second tap, so no second event is added.
        assertNull(shownDialog<ProgressDialog>())
    }

    @Test
    fun anOwnEventOnTheEditionsDaysIsNotTakenForTheCongressWhichCanStillBeAdded() {
        val app = RuntimeEnvironment.getApplication()
        val calendar = Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
        // Granted up front, so the tap adds without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        val home = loginToHome()
        val start = RealmSingleton.selectRecordAsCopy(RMEdition::class.java, "editionId", 102)!!.start.time
        // Inserts an own event from one to two hours after the edition start (3,600,000 to
        // 7,200,000 ms) straight into the provider.
        calendar.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.TITLE, "Dentist"); put(CalendarContract.Events.DTSTART, start + 3_600_000); put(CalendarContract.Events.DTEND, start + 7_200_000) })
        home.replaceFragmentsFromSideMenu("EVENT_GUIDE", "Event Guide")
        runUntil { home.findText("International Dermatology Congress") != null }
        val dates = home.findViewById<CardEventInfoView>(R.id.layout_date_time)
        runUntil { dates.txtAddToDeviceCalendar.text == app.getString(R.string.add_to_device_calendar) }
        dates.txtAddToDeviceCalendar.performClick()
        // The label still switches to added despite the event already on those days.
        runUntil { dates.txtAddToDeviceCalendar.text == app.getString(R.string.added_to_device_calendar) }
        // Both the own event and the congress are in the table.
        assertEquals(2, DatabaseUtils.queryNumEntries(calendar.events, "events"))
    }

    @Test
    fun aDeniedCalendarPermissionAddsNothing() {
        val app = RuntimeEnvironment.getApplication()
        val home = loginToHome()
        home.replaceFragmentsFromSideMenu("EVENT_GUIDE", "Event Guide")
        runUntil { home.findText(app.getString(R.string.add_to_device_calendar)) != null }
        home.findViewById<CardEventInfoView>(R.id.layout_date_time).txtAddToDeviceCalendar.performClick()
        val guide = home.supportFragmentManager.fragments.filterIsInstance<EventGuideActivity>().single()
        // Delivers a denial, -1, for write calendar under the same request code 11.
        guide.onRequestPermissionsResult(11, arrayOf(Manifest.permission.WRITE_CALENDAR), intArrayOf(-1))
        // The denial text is read from toastText, falling back to Robolectric's latest toast.
        assertEquals(app.getString(R.string.permission_has_denied), toastText() ?: ShadowToast.getTextOfLatestToast())
        // No insert reaches the content resolver.
        assertEquals(0, shadowOf(app.contentResolver).insertStatements.size)
    }
}
