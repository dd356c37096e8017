/*
 * Runs when the adhan alarm fires: posts a high-importance notification whose text is the prayer
 * name carried in the intent, then calls AdhanScheduler.scheduleNext so a later alarm can follow.
 */
package com.jaldeza.app

import android.app.*
import android.content.*

// Annonce la prière, puis planifie la suivante.
class AdhanAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel("adhan", ctx.getString(R.string.notification_channel_adhan), NotificationManager.IMPORTANCE_HIGH)
        channel.description = ctx.getString(R.string.notification_channel_adhan_desc)
        nm.createNotificationChannel(channel)
        // Fixed id 1, so each announcement replaces the previous one instead of stacking.
        nm.notify(1, Notification.Builder(ctx, "adhan").setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(ctx.getString(R.string.adhan_playing_title))
            .setContentText(intent.getStringExtra(AdhanScheduler.EXTRA_PRAYER)).build())
        AdhanScheduler.scheduleNext(ctx)
    }
}
