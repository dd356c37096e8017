/*
 * Robolectric tests: one runs the alarm cycle through preferences, MainActivity, the shadowed
 * AlarmManager and the receiver's notification, then turns the feature off; the other compares
 * PrayTimeCalculator output with reference UTC times.
 */
package com.jaldeza.app

import android.app.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.*

@RunWith(RobolectricTestRunner::class)
class AdhanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    private fun calc(lat: Double, lng: Double) = PrayTimeCalculator("MWL").apply { this.lat = lat; this.lng = lng }

    // Each expected item is "key MM-ddTHH:mm", completed into a 2026 UTC instant; 120_000 ms
    // allows two minutes of error.
    private fun assertNear(times: Map<String, Long>, vararg expected: String) = expected.map { it.split(" ") }.forEach { (key, at) ->
        assertEquals(key, Instant.parse("2026-$at:00Z").toEpochMilli().toDouble(), times.getValue(key).toDouble(), 120_000.0)
    }

    @Test
    fun adhanIsScheduledAnnouncedRescheduledAndCancelled() {
        // Seconds of UTC offset over 240 give degrees of longitude, e.g. +3600 s gives 15°, which
        // puts the site on the local zone's meridian.
        val meridian = OffsetDateTime.now().offset.totalSeconds / 240f
        val prefs = app.getSharedPreferences("adhan", 0).edit()
        prefs.putFloat("lat", 48.75f).putFloat("lng", meridian).putStringSet("prayers", setOf("fajr")).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals("fajr", shadowOf(alarm.operation).savedIntent.getStringExtra(AdhanScheduler.EXTRA_CATEGORY))
        // Fajr for today and tomorrow, since today's may already have passed; the alarm must match
        // the first one still ahead.
        val fajr = (0..1L).map { LocalDate.now().plusDays(it).run { calc(48.75, meridian.toDouble()).times(year, monthValue, dayOfMonth)["fajr"]!! } }
        assertEquals(fajr.first { it > System.currentTimeMillis() }, alarm.triggerAtMs)

        alarms.fireAlarm(alarm)
        // Runs the queued broadcast so the receiver posts its notification.
        shadowOf(app.mainLooper).idle()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val notification = shadowOf(nm).allNotifications.single()
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(notification.channelId).importance)
        assertEquals("fajr", notification.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(alarms.peekNextScheduledAlarm())

        // Disabling and then rescheduling must leave no pending alarm.
        prefs.putBoolean("enabled", false).commit()
        AdhanScheduler.scheduleNext(app)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun timesFollowSunAsrAndHighLatitudeRules() {
        assertNear(calc(48.8566, 2.3522).times(2026, 12, 16), "fajr 12-16T05:42", "dhuhr 12-16T11:47",
            "asr 12-16T13:37", "maghrib 12-16T15:54", "isha 12-16T17:44")
        assertNear(calc(24.8607, 67.0011).apply { asr = "hanafi" }.times(2026, 3, 21), "asr 03-21T12:02")
        val oslo = calc(59.9139, 10.7522)
        assertNear(oslo.times(2026, 6, 21), "fajr 06-20T23:19", "isha 06-21T23:19")
        oslo.highLats = "none"
        // With "none" the night portion is NaN, so fajr and isha stay NaN at midsummer and are
        // filtered out.
        assertEquals(setOf("dhuhr", "asr", "maghrib"), oslo.times(2026, 6, 21).keys)
    }
}
