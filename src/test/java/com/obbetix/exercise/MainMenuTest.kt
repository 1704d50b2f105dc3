package com.obbetix.exercise

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun mainMenuOpensWithItsFiveButtons() {
        val activity = launch()
        assertEquals(MainActivity::class.java, activity.javaClass)
        assertEquals(listOf("Start workout", "History", "BMI calculator", "Exercises", "Settings"),
            texts(activity.findViewById(android.R.id.content)).filter { it.isNotEmpty() })
    }
}
