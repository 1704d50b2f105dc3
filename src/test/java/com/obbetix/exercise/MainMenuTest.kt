/*
 * Launches the app as the launcher does and checks that MainActivity shows the five menu buttons
 * and a banner with an ad request. Each button, clicked by its position among the menu's children,
 * starts the expected activity, and building that activity shows the expected title. Back then
 * asks whether to quit, and the negative button finishes the app.
 */
package com.obbetix.exercise

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun eachOfTheFiveButtonsOpensItsScreenAndBackAsksToQuit() {
        val activity = launch()
        assertEquals(MainActivity::class.java, activity.javaClass)
        // The content view's first child is the menu layout; its children, in order, are the
        // buttons clicked by index below.
        val menu = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(listOf("Start workout", "History", "BMI calculator", "Exercises", "Settings"),
            texts(menu).filter { it.isNotEmpty() })
        assertNotNull(activity.findViewById<AdView>(R.id.adView).request)
        assertTrue(AdManager.ad.isLoaded)

        // Three buttons open DetailActivity, told apart only by the title the type extra gives.
        // The workout button's title is the first exercise's name.
        val screens = listOf(ExerciseActivity::class.java to "Jumping Jacks", MyExerciseActivity::class.java to "History",
            DetailActivity::class.java to "calculate bmi", DetailActivity::class.java to "exercise list",
            DetailActivity::class.java to "Settings")
        screens.forEachIndexed { i, (type, title) ->
            menu.getChildAt(i).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(type.name, intent.component!!.className)
            // Each started intent is built into its activity so that the screen's title can be
            // read.
            val screen = Robolectric.buildActivity(type, intent).setup().get()
            assertEquals(title, screen.findViewById<TextView>(R.id.action_title).text.toString())
        }

        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you want to quit this app ?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // In this dialog the negative button is the one that quits.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
