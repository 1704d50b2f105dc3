/*
 * Shows a workout history calendar with today selected and a red dot on each day that has a saved
 * workout. Dates are read once in onCreate through a new DBAdapter and kept in a list that the
 * decorator checks for each day. Back shows the interstitial ad before leaving.
 */
package com.obbetix.exercise

import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.os.Bundle
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.spans.DotSpan

class MyExerciseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_exercise)

        MainActivity.setUpAction(this,"History",R.drawable.history)
        AdManager.setUpBanner(this)
        AdManager.setUpInterstitialAd(this)

        findViewById<MaterialCalendarView>(R.id.calendar).selectedDate= CalendarDay.today()
        findViewById<MaterialCalendarView>(R.id.calendar).selectionMode=MaterialCalendarView.SELECTION_MODE_SINGLE

        val db=DBAdapter(this)
        var dates= db.getWorkouts()

        findViewById<MaterialCalendarView>(R.id.calendar).addDecorator(object :DayViewDecorator{
            override fun shouldDecorate(day: CalendarDay?): Boolean {
                // Matches by CalendarDay equality, so a workout marks its whole day whatever its
                // time.
                return dates.contains(day)
            }

            override fun decorate(view: DayViewFacade?) {
                view?.addSpan(DotSpan(5F,Color.RED))
            }
        })

    }

    override fun onBackPressed() {
        // ad was assigned in onCreate by setUpInterstitialAd, so it exists here.
        AdManager.ad.show()
        super.onBackPressed()
    }


}
