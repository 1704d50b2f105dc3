/*
 * Changes the difficulty and turns sound off on the settings screen, reopens the screen to check
 * that both were saved, and starts a workout that must use the chosen exercise length. A
 * MediaPlayer create listener records every player made, and the list stays empty because sound is
 * off.
 */
package com.obbetix.exercise

import android.media.MediaPlayer
import android.os.Looper
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun difficultyAndSoundAreSavedShownAgainAndReadByTheWorkout() {
        val players = ArrayList<MediaPlayer>()
        // Each MediaPlayer created during the test is recorded here, so the empty list at the end
        // shows that no sound player was made.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        registerSounds()
        var settings = openDetail(DetailActivity.TYPE_SETTINGS)
        assertEquals("Settings", settings.findViewById<TextView>(R.id.action_title).text.toString())
        // Difficulty starts at the middle choice, index 1.
        assertEquals(listOf(1), checkedChildren(settings.findViewById(R.id.difficulty)))
        assertTrue(settings.findViewById<Switch>(R.id.sound_switch).isChecked)
        settings.findViewById<Switch>(R.id.sound_switch).performClick()

        // Choice 0 must give a 20-second exercise and choice 2 a 40-second one.
        for ((choice, seconds) in listOf(0 to 20, 2 to 40)) {
            settings.findViewById<RadioGroup>(R.id.difficulty).getChildAt(choice).performClick()
            // An unknown type opens the settings screen too.
            settings = openDetail(99)
            assertEquals(listOf(choice), checkedChildren(settings.findViewById(R.id.difficulty)))
            assertFalse(settings.findViewById<Switch>(R.id.sound_switch).isChecked)

            val workout = Robolectric.buildActivity(ExerciseActivity::class.java).setup().get()
            // Waiting through the rest time lets the first exercise start, so the progress bar's
            // maximum becomes that exercise's length.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(workout.resources.getInteger(R.integer.rest_time).toLong()))
            assertEquals(seconds, workout.findViewById<ProgressBar>(R.id.time_progress).max)
        }
        assertEquals(listOf<MediaPlayer>(), players)
    }
}
