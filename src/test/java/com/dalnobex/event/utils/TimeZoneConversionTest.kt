package com.dalnobex.event.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Stored session times are the event's wall-clock times (Dubai by default) read in the device
 * zone; these conversions keep "now" and sent times in step with them. Device zone here: UTC.
 */
class TimeZoneConversionTest {

    private lateinit var deviceZone: TimeZone
    private val hour = TimeUnit.HOURS.toMillis(1)

    @Before
    fun setUp() {
        deviceZone = TimeZone.getDefault()
        // A fixed UTC device zone makes the expected offsets exact.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(deviceZone)
        // DateTimeUtil is a shared instance; its zone must not leak into other tests.
        DateTimeUtil.getInstance().timeZone = null
    }

    @Test
    fun nowIsStampedWithDubaiWallClock() {
        // Dubai is UTC+4 with no daylight saving: epoch 0 becomes 4 hours.
        assertEquals(4 * hour, Date(0).forceDateToDubai().time)
    }

    @Test
    fun dubaiWallClockIsMovedToTheSelectedZone() {
        // 12:00 in Dubai is 13:30 in Kolkata
        assertEquals(13 * hour + hour / 2, Date(12 * hour).convertFromDubaiToUtcToSelectedTimeZone("Asia/Kolkata").time)
        // With no selected zone the time stays as it is.
        assertEquals(12 * hour, Date(12 * hour).convertFromDubaiToUtcToSelectedTimeZone(null).time)
    }

    @Test
    fun meetingTimesAreSentInUtcAndNowFollowsTheEventZone() {
        val util = DateTimeUtil.getInstance()
        util.timeZone = "Asia/Dubai"
        // 10:00 AM in Dubai is 06:00 AM in UTC.
        assertEquals("06:00 AM", util.getServiceDateAsStringAsUTC("10:00 AM", "hh:mm aa", "hh:mm aa"))
        // One second of slack for the clock moving between the two reads.
        assertEquals(4.0 * hour, (util.currentDate.time - System.currentTimeMillis()).toDouble(), 1000.0)
    }
}
