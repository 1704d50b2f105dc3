/*
 * Saves workouts on days 10 and 20 of the current month, then opens the history screen. The screen
 * must select today, show the current month and put one dot under each day with a workout. The
 * dots helper walks the calendar's view tree and counts DotSpans on the visible day cell whose
 * text is the day number. Leaving the screen with back shows the loaded ad and finishes.
 */
package com.obbetix.exercise

import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /** The dots on the shown day of the month, in the calendar's current month. */
    fun dots(view: View, day: Int): Int = when {
        // The visibility check keeps hidden day cells, such as those of a neighbouring month, out
        // of the count.
        view is CheckedTextView && view.visibility == View.VISIBLE && view.text.toString() == day.toString() ->
            (view.text as? Spanned)?.getSpans(0, view.text.length, DotSpan::class.java)?.size ?: 0
        // Sums over all children, so the result is the total number of dots on cells showing that
        // number.
        view is ViewGroup -> (0 until view.childCount).sumOf { dots(view.getChildAt(it), day) }
        else -> 0
    }

    @Test
    fun theCalendarMarksEachDayWithAWorkout() {
        val day = Calendar.getInstance()
        day.set(Calendar.DAY_OF_MONTH, 10)
        // Two workouts are added here an hour apart, and day 10 is still expected to carry one
        // dot, not two.
        DBAdapter(RuntimeEnvironment.getApplication()).addWorkout(day.timeInMillis)
        DBAdapter(RuntimeEnvironment.getApplication()).addWorkout(day.timeInMillis + 3600000)
        day.set(Calendar.DAY_OF_MONTH, 20)
        DBAdapter(RuntimeEnvironment.getApplication()).addWorkout(day.timeInMillis)

        val activity = Robolectric.buildActivity(MyExerciseActivity::class.java).setup().get()
        val calendar = activity.findViewById<MaterialCalendarView>(R.id.calendar)
        assertEquals(CalendarDay.today(), calendar.selectedDate)
        assertEquals(CalendarDay.today().month, calendar.currentDate.month)
        // Day 15 has no workout, so its 0 shows that dots appear only on saved days.
        assertEquals(listOf(1, 1, 0), listOf(10, 20, 15).map { dots(calendar, it) })

        // Back uses up the loaded interstitial, so it reads as unloaded afterwards.
        assertTrue(AdManager.ad.isLoaded)
        activity.onBackPressed()
        assertFalse(AdManager.ad.isLoaded)
        assertTrue(activity.isFinishing)
    }
}
