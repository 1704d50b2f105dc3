/*
 * Checks the reminder settings end to end. Turning the switch on shows the reminder box, and Set
 * schedules one weekly alarm per checked weekday at the picker's time and saves the days.
 * Reopening the screen restores the switch, days and time, and turning the switch off cancels
 * every alarm and clears the saved state. A second Set replaces the alarms of the first, and
 * sending the broadcast posts one notification that opens MainActivity.
 */
package com.obbetix.exercise

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TimePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    val context = RuntimeEnvironment.getApplication()
    /**
     * The AlarmManager shadow lists the alarms still scheduled, so cancelled ones drop out of it.
     */
    val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Presses Set, the last view in the reminder box. */
    fun pressSet(settings: DetailActivity) =
        settings.findViewById<LinearLayout>(R.id.reminder_container).let { it.getChildAt(it.childCount - 1).performClick() }

    @Test
    fun remindersAreSetForTheCheckedDaysAtTheShownTimeRestoredAndCancelled() {
        var settings = openDetail(DetailActivity.TYPE_SETTINGS)
        val reminder = settings.findViewById<LinearLayout>(R.id.reminder_container)
        assertEquals(View.GONE, reminder.visibility)
        settings.findViewById<Switch>(R.id.reminder_switch).performClick()
        assertEquals(View.VISIBLE, reminder.visibility)
        val picker = settings.findViewById<TimePicker>(R.id.reminder_time)
        val shown = listOf(picker.hour, picker.minute)
        for (day in listOf(1, 3)) settings.findViewById<LinearLayout>(R.id.week_day_group).getChildAt(day).performClick()
        pressSet(settings)

        assertEquals("Reminder set", ShadowToast.getTextOfLatestToast())
        // Maps each alarm's request code to its weekday, hour, minute and repeat interval in days.
        val scheduled = alarms.scheduledAlarms.associate { alarm ->
            val time = Calendar.getInstance()
            time.timeInMillis = alarm.triggerAtMs
            shadowOf(alarm.operation).requestCode to listOf(time.get(Calendar.DAY_OF_WEEK), time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), (alarm.intervalMs / AlarmManager.INTERVAL_DAY).toInt())
        }
        // Each alarm fires at the picker's hour and minute on its weekday and repeats every 7
        // days.
        assertEquals(mapOf(2 to listOf(2) + shown + 7, 4 to listOf(4) + shown + 7), scheduled)
        val prefs = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE)
        // The saved days are the request codes, each followed by a comma, including the last.
        assertEquals("2,4,", prefs.getString(context.getString(R.string.pref_days), null))

        // A new screen reads only the saved preferences, so these checks show the state was
        // restored from them.
        settings = openDetail(DetailActivity.TYPE_SETTINGS)
        assertEquals(true, settings.findViewById<Switch>(R.id.reminder_switch).isChecked)
        assertEquals(listOf(1, 3), checkedChildren(settings.findViewById(R.id.week_day_group)))
        settings.findViewById<TimePicker>(R.id.reminder_time).let { assertEquals(shown, listOf(it.hour, it.minute)) }

        settings.findViewById<Switch>(R.id.reminder_switch).performClick()
        assertEquals(listOf<Any>(), alarms.scheduledAlarms)
        assertEquals(listOf<Int>(), checkedChildren(settings.findViewById(R.id.week_day_group)))
        assertEquals(View.GONE, settings.findViewById<View>(R.id.reminder_container).visibility)
        assertNull(prefs.getString(context.getString(R.string.pref_days), null))
        // The default given is true, so reading false shows that false was stored.
        assertEquals(false, prefs.getBoolean(context.getString(R.string.pref_reminder), true))

        val weekDays = settings.findViewById<LinearLayout>(R.id.week_day_group)
        settings.findViewById<Switch>(R.id.reminder_switch).performClick()
        // Checks child 5 and presses Set, then swaps it for child 6 and presses Set again.
        weekDays.getChildAt(5).performClick()
        pressSet(settings)
        weekDays.getChildAt(5).performClick()
        weekDays.getChildAt(6).performClick()
        pressSet(settings)
        // Only code 7 remains, so the second Set cancelled code 6, which was no longer checked,
        // instead of adding to it.
        assertEquals(listOf(7), alarms.scheduledAlarms.map { shadowOf(it.operation).requestCode })
        settings.findViewById<Switch>(R.id.reminder_switch).performClick()
        assertEquals(listOf<Any>(), alarms.scheduledAlarms)
    }

    @Test
    fun theBroadcastPostsAReminderThatOpensTheApp() {
        context.sendBroadcast(Intent(context, ReminderBroadcast::class.java))
        // Running the main looper delivers the broadcast to ReminderBroadcast.onReceive.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Time to work out", shadowOf(notification).contentTitle)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
