package com.jaldeza.app

import java.time.LocalDate
import kotlin.math.*

// Angles de fajr et d'isha, ou isha en minutes après maghrib
private class Method(val fajr: Double, val isha: Double, val ishaMinutes: Double = 0.0)

private val METHODS = mapOf("MWL" to Method(18.0, 17.0), "Makkah" to Method(18.5, 0.0, 90.0))

// Horaires d'un jour en un lieu, d'après la position du soleil à son midi
class PrayTimeCalculator(method: String) {
    private val method = METHODS[method] ?: METHODS["MWL"]!!
    var lat = 0.0
    var lng = 0.0
    var asr = "standard" // ou "hanafi"
    var highLats = "middle" // ou "seventh", "angle", "none"

    fun times(year: Int, month: Int, day: Int): Map<String, Long> {
        val epochDay = LocalDate.of(year, month, day).toEpochDay()
        // Jours depuis J2000, déclinaison, midi solaire (h)
        val d = epochDay - 10957 - lng / 360
        val g = rad(357.529 + 0.98560028 * d)
        val q = 280.459 + 0.98564736 * d
        val l = rad(q + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = rad(23.439 - 3.6e-7 * d)
        val decl = asin(sin(e) * sin(l))
        val noon = 12 - ((q - deg(atan2(cos(e) * sin(l), cos(l)))) / 15).IEEErem(24.0)
        // Écart à midi (h) du soleil à `angle` degrés sous l'horizon
        fun gap(angle: Double) = deg(acos((-sin(rad(angle)) - sin(decl) * sin(rad(lat))) / (cos(decl) * cos(rad(lat))))) / 15

        val sunrise = noon - gap(0.833)
        val sunset = noon + gap(0.833)
        val shadow = (if (asr == "hanafi") 2 else 1) + tan(abs(rad(lat) - decl))
        var fajr = noon - gap(method.fajr)
        var isha = if (method.ishaMinutes > 0) sunset + method.ishaMinutes / 60 else noon + gap(method.isha)

        // Hautes latitudes : fajr et isha bornés à une part de la nuit
        fun portion(angle: Double) = (24 + sunrise - sunset) *
            when (highLats) { "middle" -> 0.5; "seventh" -> 1 / 7.0; "angle" -> angle / 60; else -> Double.NaN }
        val fajrPortion = portion(method.fajr)
        if (fajr.isNaN() || sunrise - fajr > fajrPortion) fajr = sunrise - fajrPortion
        val ishaPortion = portion(method.isha)
        if (method.ishaMinutes == 0.0 && (isha.isNaN() || isha - sunset > ishaPortion)) isha = sunset + ishaPortion

        return mapOf("fajr" to fajr, "dhuhr" to noon, "asr" to noon + gap(-deg(atan(1 / shadow))), "maghrib" to sunset, "isha" to isha)
            .filterValues { !it.isNaN() }.mapValues { ((epochDay * 24 + it.value - lng / 15) * 3_600_000).roundToLong() }
    }

    private fun rad(d: Double) = d * PI / 180
    private fun deg(r: Double) = r * 180 / PI
}
