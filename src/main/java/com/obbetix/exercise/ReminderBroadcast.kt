/*
 * Posts a workout-reminder notification each time this broadcast arrives, and tapping the
 * notification opens MainActivity. On Android O and later it first registers the channel, then
 * builds the notification on that channel and posts it under a fixed id.
 */
package com.obbetix.exercise

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

/**
 * Fired by the weekday alarms that DetailActivity.setReminder schedules: reminds the user to work out
 * with a notification that opens MainActivity.
 */
class ReminderBroadcast : BroadcastReceiver() {
    val CHANNEL_ID = "reminder"
    /**
     * Every reminder is posted under this one id, so a new reminder replaces one still showing
     * instead of adding a second.
     */
    val NOTIFICATION_ID = 1

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Workout reminder", NotificationManager.IMPORTANCE_DEFAULT))

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every reminder
        // rather than creating a new one each time.
        val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        // Auto-cancel removes the notification once the user taps it.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.exercises)
            .setContentTitle("Time to work out")
            .setContentText("Your workout is waiting for you.")
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
