/*
 * Read-only accessors over the private "adhan" preferences file; every getter rereads it, and each
 * key has a fallback that is used while it is unset.
 */
package com.jaldeza.app

import android.content.Context

// Configuration de l'adhan (écrite par les réglages)
object AdhanPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("adhan", Context.MODE_PRIVATE)

    fun isEnabled(ctx: Context) = prefs(ctx).getBoolean("enabled", true)
    /**
     * getLat and getLng fall back to 0.0, so only this tells an unset location from one at 0,0.
     */
    fun hasLocation(ctx: Context) = prefs(ctx).run { contains("lat") && contains("lng") }
    fun getLat(ctx: Context) = prefs(ctx).getFloat("lat", 0f).toDouble()
    fun getLng(ctx: Context) = prefs(ctx).getFloat("lng", 0f).toDouble()
    fun getMethod(ctx: Context) = prefs(ctx).getString("method", "MWL")!!
    fun getAsr(ctx: Context) = prefs(ctx).getString("asr", "standard")!!
    fun getHighLats(ctx: Context) = prefs(ctx).getString("high_lats", "middle")!!
    fun getEnabledPrayers(ctx: Context) = prefs(ctx).getStringSet("prayers", AdhanScheduler.PRAYERS.map { it.first }.toSet())!!
}
