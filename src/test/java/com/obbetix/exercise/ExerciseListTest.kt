/*
 * Opens the exercise list screen and checks that every name from R.array.exe_names appears with a
 * loaded image. Clicking the second row starts a detail screen showing that exercise's name, its
 * text from R.array.exe_details and the same header image that ExerciseActivity.getFromStream
 * gives for index 1.
 */
package com.obbetix.exercise

import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExerciseListTest {
    @Test
    fun theListShowsEveryExerciseAndARowOpensItsDetails() {
        val list = openDetail(DetailActivity.TYPE_EXE_LIST)
        val names = list.resources.getStringArray(R.array.exe_names)
        val details = list.resources.getStringArray(R.array.exe_details)
        assertEquals("exercise list", list.findViewById<TextView>(R.id.action_title).text.toString())
        val rows = list.findViewById<RecyclerView>(R.id.exe_list)
        // The list carries exactly one item decoration.
        assertEquals(1, rows.itemDecorationCount)
        // Reading child views directly relies on every row being laid out at once, so the row
        // count must match the name count.
        assertEquals(names.toList(), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.list_txt).text.toString() })
        for (i in names.indices)
            assertNotNull((rows.getChildAt(i).findViewById<ImageView>(R.id.list_img).drawable as BitmapDrawable).bitmap)

        rows.getChildAt(1).performClick()
        // The detail screen is built from the intent the click started, as the system would build
        // it.
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals(names[1], detail.findViewById<TextView>(R.id.action_title).text.toString())
        assertEquals(details[1], detail.findViewById<TextView>(R.id.exedetail_text).text.toString())
        assertEquals(1, detail.findViewById<ImageView>(R.id.action_img).layoutParams.width)
        // Index 1 is the clicked row's position, so the header must match the image for that row.
        assertEquals(ExerciseActivity.getFromStream(detail, 1), (detail.findViewById<ImageView>(R.id.exedetail_header).drawable as BitmapDrawable).bitmap)
    }
}
