/*
 * Runs ExerciseActivity on Robolectric's main-looper clock and checks each stage of a session.
 * Each exercise runs for the medium difficulty length with the start sound and is followed by a
 * rest with the stop sound, except after the last. At the end the session is saved and the end
 * buttons appear. Done, Skip and back with its stop dialog move the session along, and closing the
 * screen stops the timer and releases the player. Every test starts from a fresh workout whose
 * sounds are registered first, so the media shadow knows their data sources.
 */
package com.obbetix.exercise

import android.os.Looper
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    /**
     * The controller is kept so that a test can drive the lifecycle, as the closing test does.
     */
    lateinit var workout: ActivityController<ExerciseActivity>
    lateinit var activity: ExerciseActivity

    @Before
    fun startWorkout() {
        registerSounds()
        workout = Robolectric.buildActivity(ExerciseActivity::class.java).setup()
        activity = workout.get()
    }

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    fun pressBottomButton() = activity.findViewById<View>(R.id.bottom_btn).performClick()

    fun waitFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun assertState(title: String, button: Int, sound: Int) {
        assertEquals(title, text(R.id.action_title))
        assertEquals(activity.getString(button), text(R.id.bottom_btn))
        // The player must be playing the sound's resource URI, built as registerSounds builds it.
        assertEquals(DataSource.toDataSource("android.resource://com.obbetix.exercise/$sound"), shadowOf(activity.player).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).state)
    }

    @Test
    fun aWholeSessionRunsOnTheClockAndIsSaved() {
        assertEquals("GET READY\nFOR\nJUMPING JACKS", text(R.id.txt_msg))
        assertEquals(View.VISIBLE, visibility(R.id.complete_img))
        // The get-ready countdown counts down by one each second.
        assertEquals("9", text(R.id.time_count_txt))
        waitFor(1)
        assertEquals("8", text(R.id.time_count_txt))

        val medium = activity.resources.getInteger(R.integer.diff_medium).toLong()
        val rest = activity.resources.getInteger(R.integer.rest_time).toLong()
        // One second has already passed, so rest - 1 more ends the first rest and starts the first
        // exercise.
        waitFor(rest - 1)
        // The seek bar counts exercises from 1. A rest with the Skip button follows only the first
        // two exercises; after the third the session ends.
        for ((i, name) in listOf("Jumping Jacks", "Squats", "Push Ups").withIndex()) {
            assertState(name, R.string.btn_done, R.raw.start)
            assertEquals(i + 1, activity.findViewById<SeekBar>(R.id.seek_progress_count).progress)
            waitFor(medium)
            if (i < 2) {
                assertState("Rest Time", R.string.btn_skip, R.raw.stop)
                waitFor(rest)
            }
        }
        assertEquals("Exercise Complete", text(R.id.action_title))
        assertEquals("END", text(R.id.txt_msg))
        assertEquals(View.VISIBLE, visibility(R.id.end_btn))
        // The finished session is saved under today's date, and it is the only saved workout.
        assertEquals(listOf(CalendarDay.today()), DBAdapter(activity).getWorkouts())

        // At the end the bottom button leads to MainActivity, the second end button opens
        // settings, and the first restarts the session.
        pressBottomButton()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<ViewGroup>(R.id.end_btn).getChildAt(1).performClick()
        assertEquals(DetailActivity.TYPE_SETTINGS, shadowOf(activity).nextStartedActivity.getIntExtra("type", 0))
        activity.findViewById<ViewGroup>(R.id.end_btn).getChildAt(0).performClick()
        assertEquals(View.GONE, visibility(R.id.end_btn))
        // Running tasks already due shows the get-ready message of a new first round.
        waitFor(0)
        assertEquals("GET READY\nFOR\nJUMPING JACKS", text(R.id.txt_msg))
        waitFor(rest)
        assertState("Jumping Jacks", R.string.btn_done, R.raw.start)
    }

    @Test
    fun doneRestsSkipGoesOnAndBackAsksDuringTheSession() {
        waitFor(activity.resources.getInteger(R.integer.rest_time).toLong())
        val startSound = activity.player
        pressBottomButton()
        assertState("Rest Time", R.string.btn_skip, R.raw.stop)
        // Leaving the exercise releases the player that played the start sound.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(startSound).state)
        // During the rest, the message already names the next exercise.
        assertEquals("GET READY\nFOR\nSQUATS", text(R.id.txt_msg))
        pressBottomButton()
        assertState("Squats", R.string.btn_done, R.raw.start)

        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!
        assertEquals("Do you want to stop workout ?", message.text.toString())
        // The stop dialog's message uses the app's common font.
        assertEquals(ResourcesCompat.getFont(activity, R.font.common), message.typeface)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor(0)
        assertTrue(activity.isFinishing)
        // A minute later the title is unchanged, so stopping also stopped the session's timer.
        waitFor(60)
        assertEquals("Squats", text(R.id.action_title))
    }

    @Test
    fun doneOnTheLastExerciseEndsAndBackThenLeavesAtOnce() {
        waitFor(activity.resources.getInteger(R.integer.rest_time).toLong())
        // Two Done and Skip pairs pass the first two exercises, so Push Ups comes next.
        repeat(2) {
            pressBottomButton()
            pressBottomButton()
        }
        assertEquals("Push Ups", text(R.id.action_title))
        pressBottomButton()
        assertEquals("Exercise Complete", text(R.id.action_title))
        val dialogs = ShadowDialog.getShownDialogs().size
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // At the end, back finishes the screen without showing another dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun closingTheScreenStopsItsTimerAndReleasesTheSound() {
        waitFor(activity.resources.getInteger(R.integer.rest_time).toLong())
        // Pause, stop and destroy are driven in the order the system uses when a screen closes.
        workout.pause().stop().destroy()
        waitFor(60)
        // The title is unchanged after a minute, so the timer stopped when the screen closed.
        assertEquals("Jumping Jacks", text(R.id.action_title))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).state)
    }
}
