/*
 * Works out the next enabled prayer time from the saved settings and registers it as one exact
 * alarm clock that broadcasts to AdhanAlarmReceiver with the prayer name and category.
 * scheduleNext first cancels any pending alarm. It then picks the earliest of today's enabled
 * prayers still ahead, falling back to the earliest enabled prayer tomorrow. Every intent shares
 * one request code, so only one adhan alarm can be pending, and the following prayer is scheduled
 * only when scheduleNext runs again.
 */
package com.jaldeza.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.Calendar

/**
 * Planifie l'alarme native (AlarmManager) du PROCHAIN adhan, via
 * setAlarmClock() pour cibler un instant précis.
 */
object AdhanScheduler {

    private const val TAG = "AdhanScheduler"
    /**
     * Shared by every broadcast intent here, so scheduling a new adhan replaces the pending one
     * instead of adding another.
     */
    private const val REQUEST_CODE = 1001

    // (libellé, clé d'horaire, catégorie) de chaque prière
    val PRAYERS: List<Triple<String, String, String>> = listOf(
        Triple("fajr", "fajr", "fajr"),
        Triple("dhuhr", "dhuhr", "regular"),
        Triple("asr", "asr", "regular"),
        Triple("maghrib", "maghrib", "regular"),
        Triple("isha", "isha", "regular")
    )

    const val EXTRA_PRAYER = "prayer"
    const val EXTRA_CATEGORY = "category"

    /**
     * Intent matching ignores extras, so every call refers to the same pending alarm;
     * FLAG_UPDATE_CURRENT rewrites its prayer and category extras.
     */
    private fun pendingIntent(ctx: Context, prayer: String, category: String): PendingIntent {
        val intent = Intent(ctx, AdhanAlarmReceiver::class.java).apply {
            putExtra(EXTRA_PRAYER, prayer)
            putExtra(EXTRA_CATEGORY, category)
        }
        return PendingIntent.getBroadcast(
            ctx, REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Calcule les horaires pour une date donnée, selon la configuration
    // enregistrée (méthode, position, etc.).
    private fun computeDay(ctx: Context, cal: Calendar): Map<String, Long> {
        // Without a saved position nothing can be computed, so callers get an empty map and skip
        // every prayer.
        if (!AdhanPrefs.hasLocation(ctx)) return emptyMap()
        val calc = PrayTimeCalculator(AdhanPrefs.getMethod(ctx)).apply {
            lat = AdhanPrefs.getLat(ctx)
            lng = AdhanPrefs.getLng(ctx)
            asr = AdhanPrefs.getAsr(ctx)
            highLats = AdhanPrefs.getHighLats(ctx)
        }
        // Calendar months start at 0, so adding 1 gives the 1 to 12 month the calculator takes;
        // March is 2 and becomes 3.
        return calc.times(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DATE)
        )
    }

    fun scheduleNext(ctx: Context) {
        // Cleared first so that turning the adhan off or unchecking every prayer leaves no stale
        // alarm behind.
        cancel(ctx)
        val enabledPrayers = AdhanPrefs.getEnabledPrayers(ctx)
        if (!AdhanPrefs.isEnabled(ctx) || !AdhanPrefs.hasLocation(ctx) || enabledPrayers.isEmpty()) {
            Log.i(TAG, "Adhan desactive, lieu non defini, ou aucune priere cochee : rien a planifier")
            return
        }

        // Enabled prayers are matched on the label, and PRAYERS order is kept.
        val prayers = PRAYERS.filter { enabledPrayers.contains(it.first) }

        val now = System.currentTimeMillis()

        // Cherche d'abord parmi les prières restantes aujourd'hui
        var best: Triple<String, String, String>? = null
        var bestMillis = Long.MAX_VALUE
        val today = computeDay(ctx, Calendar.getInstance())
        for ((prayer, timeKey, category) in prayers) {
            val t = today[timeKey] ?: continue
            // The time must be strictly after now, so a prayer due this very millisecond is
            // skipped; the smallest future time wins.
            if (t > now && t < bestMillis) {
                bestMillis = t
                // Stored as (prayer, category, timeKey), not in PRAYERS order, so the
                // destructuring below reads prayer then category.
                best = Triple(prayer, category, timeKey)
            }
        }

        // Sinon, première prière de demain
        if (best == null) {
            val tomorrow = computeDay(ctx, Calendar.getInstance().apply { add(Calendar.DATE, 1) })
            for ((prayer, timeKey, category) in prayers) {
                val t = tomorrow[timeKey] ?: continue
                // There is no check against now, since bestMillis is still Long.MAX_VALUE and
                // tomorrow's times lie ahead. At 23:00 after isha, this picks tomorrow's fajr.
                if (t < bestMillis) {
                    bestMillis = t
                    best = Triple(prayer, category, timeKey)
                }
            }
        }

        // Reached when neither day's map holds a time for any enabled prayer.
        if (best == null) {
            Log.w(TAG, "Impossible de calculer la prochaine priere")
            return
        }

        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val (prayer, category) = best

        // showIntent : un tap sur l'icône de l'alarme dans la barre de statut
        // ouvre simplement l'app.
        val showIntent = PendingIntent.getActivity(
            ctx, REQUEST_CODE,
            Intent(ctx, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmClock = AlarmManager.AlarmClockInfo(bestMillis, showIntent)
        am.setAlarmClock(alarmClock, pendingIntent(ctx, prayer, category))
        Log.i(TAG, "Prochaine priere planifiee (alarm clock) : $prayer a $bestMillis")
    }

    fun cancel(ctx: Context) {
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Empty extras still match the scheduled alarm, because extras are not compared when
        // intents are matched.
        am.cancel(pendingIntent(ctx, "", ""))
    }
}
