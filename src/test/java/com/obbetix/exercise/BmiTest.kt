/*
 * Drives the BMI screen as a user would and checks the printed result, its category and the field
 * layout in metric and US units. It also checks that an empty or unparseable field is refused with
 * a toast and an empty result.
 */
package com.obbetix.exercise

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BmiTest {
    /**
     * A fresh BMI screen is opened for each test method, since JUnit builds a new instance per
     * test.
     */
    val activity = openDetail(DetailActivity.TYPE_BMI)

    fun field(id: Int) = activity.findViewById<EditText>(id)

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Fills in the fields as a person would, presses calculate and gives the result. */
    fun calculate(height: String, weight: String, inch: String? = null): String {
        field(R.id.bmi_height_cm).setText(height)
        field(R.id.bmi_weight).setText(weight)
        if (inch != null) field(R.id.bmi_height_inch).setText(inch)
        // calculateBmi takes a view as its argument, as a click handler does; the result view is
        // passed as that argument.
        activity.calculateBmi(activity.findViewById(R.id.bmi_result))
        return text(R.id.bmi_result)
    }

    @Test
    fun metricAndUsUnitsGiveTheBmiAndEmptyFieldsAreRefused() {
        assertEquals("calculate bmi", text(R.id.action_title))
        // In metric mode the inch field is hidden but holds "0".
        assertEquals(listOf("Height(cm)", "Weight(kgs)", "0"), listOf(text(R.id.lbl_height), text(R.id.lbl_weight), text(R.id.bmi_height_inch)))
        assertEquals(View.GONE, field(R.id.bmi_height_inch).visibility)
        // 70 / 1.75² = 70 / 3.0625 = 22.857, printed with two decimals as 22.86.
        assertEquals("Your BMI\n22.86\nNormal", calculate("175", "70"))
        assertEquals("Congratulations! You are in a good shape!", text(R.id.result_details))

        activity.findViewById<RadioGroup>(R.id.rg_units).check(R.id.rb_us_unit)
        assertEquals(listOf("Feet", "Height", "Weight(lbs)", ""),
            listOf(field(R.id.bmi_height_cm).hint.toString(), text(R.id.lbl_height), text(R.id.lbl_weight), text(R.id.bmi_result)))
        assertEquals(View.VISIBLE, field(R.id.bmi_height_inch).visibility)
        // 5 ft 6 in is 66 in, and 703 × 150 / 66² = 105450 / 4356 = 24.208, printed as 24.21.
        assertEquals("Your BMI\n24.21\nNormal", calculate("5", "150", "6"))

        activity.findViewById<RadioGroup>(R.id.rg_units).check(R.id.rb_metric_unit)
        // Switching back to metric clears the weight and resets the inch field to "0".
        assertEquals(listOf("Height(cm)", "Weight(kgs)", "0", ""),
            listOf(text(R.id.lbl_height), text(R.id.lbl_weight), text(R.id.bmi_height_inch), text(R.id.bmi_weight)))
        // An empty height gives no result and shows the "Invalid Values" toast.
        assertEquals("", calculate("", "70"))
        assertEquals("Invalid Values", ShadowToast.getTextOfLatestToast())
        assertEquals("", calculate("175", "."))
        // Both refusals toasted, so a lone "." in the weight is refused like an empty field.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun eachCategoryStartsAtItsBound() {
        // At 100 cm the BMI is the weight in kg.
        val categories = listOf("18.4" to "Under Weight", "18.6" to "Normal", "24.9" to "Normal", "25.1" to "Over Weight",
            "30.1" to "Obese", "35.1" to "Severely Obese", "39.9" to "Severely Obese", "40.1" to "Very Severely Obese")
        // Each pair sits 0.1 to either side of a bound at 18.5, 25, 30, 35 or 40, so the category
        // changes exactly at the bound.
        for ((weight, category) in categories)
            assertEquals(category, calculate("100", weight).substringAfterLast("\n"))
    }
}
