/*
 * One activity shows one of four screens, picked by the int "type" extra: settings (also used for
 * any unrecognised value), a BMI calculator, an exercise list, or one exercise's details. onCreate
 * inflates the chosen layout into the container and hands off to that screen's setup method.
 * Settings live in private SharedPreferences: difficulty index, sound flag, reminder flag,
 * reminder hour and minute, and a comma-terminated list of 1-based weekday numbers. Reminders are
 * weekly repeating AlarmManager broadcasts to ReminderBroadcast, one per day, with the day number
 * as request code so the same alarm can be cancelled later. setUpSettings must run before
 * setReminder, setDifficulty or any settings listener, because it initialises prefs and manager.
 */
package com.obbetix.exercise

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import java.util.Calendar

class DetailActivity : AppCompatActivity()
{
    /**
     * The screen inflated in onCreate; every branch assigns it before it is added to the
     * container.
     */
    lateinit var view: View
    /**
     * Initialised only by setUpSettings, so on the BMI, list or details screens any read of it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Reminder time used by setForWeekDays and saved by setReminder; filled from prefs in
     * setUpSettings, then kept in step by the TimePicker listener.
     */
    var hour = 0
    var min = 0
    var cancel = false
    /**
     * Like prefs, assigned only in setUpSettings.
     */
    lateinit var manager: AlarmManager
    /**
     * Rebuilt from scratch on each setReminder call, e.g. "1,3," when the first and third boxes
     * are checked.
     */
    var days = ""

    /**
     * Values for the "type" extra; EXTRA_EXE_POS carries an index into both the exe_names and
     * exe_details arrays.
     */
    companion object
    {
        val TYPE_BMI = 1
        val TYPE_SETTINGS = 2
        val TYPE_EXE_LIST = 3
        val TYPE_EXE_DETAILS = 4
        val EXTRA_EXE_POS = "details_position"
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // With no extra the default is TYPE_SETTINGS, so a missing or unknown type falls into the
        // first branch below.
        val type = intent.getIntExtra("type", TYPE_SETTINGS)

        var title = "Settings"
        var img = R.drawable.settings

        if (type != TYPE_BMI && type != TYPE_EXE_LIST && type != TYPE_EXE_DETAILS)
        {
            // Each branch inflates with attachToRoot false so the container's layout params apply,
            // then calls addView itself.
            view = LayoutInflater.from(this).inflate(R.layout.settings, findViewById<RelativeLayout>(R.id.container), false)
            findViewById<RelativeLayout>(R.id.container).addView(view)
            setUpSettings()
        }
        else if (type == TYPE_BMI)
        {
            view = LayoutInflater.from(this).inflate(R.layout.bmi_calculator, findViewById<RelativeLayout>(R.id.container), false)
            title = "calculate bmi"
            img = R.drawable.bmi

            findViewById<RelativeLayout>(R.id.container).addView(view)
            setBmi()
        }
        else if (type == TYPE_EXE_LIST)
        {
            view = LayoutInflater.from(this).inflate(R.layout.exercise_list, findViewById<RelativeLayout>(R.id.container), false)
            title = "exercise list"
            img = R.drawable.exercises

            findViewById<RelativeLayout>(R.id.container).addView(view)
            setUpList()
        }
        else if (type == TYPE_EXE_DETAILS)
        {
            view = LayoutInflater.from(this).inflate(R.layout.exercise_details, findViewById<RelativeLayout>(R.id.container), false)
            // Uses the same position, default 0, that setUpDetails later uses for the image and
            // description, so title and content match.
            title = resources.getStringArray(R.array.exe_names)[intent.getIntExtra(EXTRA_EXE_POS, 0)]
            // -1 takes the place of a drawable id for the details screen and is passed on to
            // setUpAction.
            img = -1

            findViewById<RelativeLayout>(R.id.container).addView(view)
            setUpDetails()
        }

        // Runs after the branch so the title and image reflect the chosen screen.
        MainActivity.setUpAction(this, title, img)

        AdManager.setUpBanner(this)
        AdManager.setUpInterstitialAd(this)
    }

    /**
     * Switching units clears every input and result. Metric hides the inch field but sets it to
     * "0", so calculateBmi's three-field parse check still passes. US clears it, so an empty inch
     * field makes the check fail.
     */
    private fun setBmi()
    {
        findViewById<RadioGroup>(R.id.rg_units).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener
        {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int)
            {
                if (group.checkedRadioButtonId == R.id.rb_us_unit)
                {
                    findViewById<EditText>(R.id.bmi_height_cm).hint = "Feet"
                    findViewById<TextView>(R.id.lbl_height).text = "Height"
                    findViewById<TextView>(R.id.lbl_weight).text = "Weight(lbs)"
                    findViewById<EditText>(R.id.bmi_height_inch).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.bmi_height_inch).text = null
                }
                else
                {
                    findViewById<EditText>(R.id.bmi_height_cm).hint = null
                    findViewById<TextView>(R.id.lbl_height).text = "Height(cm)"
                    findViewById<TextView>(R.id.lbl_weight).text = "Weight(kgs)"
                    findViewById<EditText>(R.id.bmi_height_inch).visibility = View.GONE
                    findViewById<EditText>(R.id.bmi_height_inch).setText("0")
                }

                findViewById<EditText>(R.id.bmi_height_cm).text = null
                findViewById<EditText>(R.id.bmi_weight).text = null
                findViewById<TextView>(R.id.bmi_result).text = null
                findViewById<TextView>(R.id.result_details).text = null
            }
        })
    }

    private fun setUpDetails()
    {
        val pos = intent.getIntExtra(EXTRA_EXE_POS, 0)

        val desc = resources.getStringArray(R.array.exe_details)[pos]

        findViewById<ImageView>(R.id.exedetail_header).setImageBitmap(ExerciseActivity.getFromStream(this, pos))
        findViewById<TextView>(R.id.exedetail_text).text = desc
    }

    private fun setUpList()
    {
        findViewById<RecyclerView>(R.id.exe_list).adapter = RecyclerAdapter(this);
        findViewById<RecyclerView>(R.id.exe_list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    private fun setUpSettings()
    {
        prefs = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE)
        manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The saved index, default 1, is used directly as a child position, so the group's
        // children must be ordered to match setDifficulty's 0, 1 and 2.
        val rb = findViewById<RadioGroup>(R.id.difficulty).getChildAt(prefs.getInt(getString(R.string.pref_difficulty), 1)) as RadioButton
        rb.isChecked = true

        findViewById<RadioGroup>(R.id.difficulty).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener
        {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int)
            {
                // Maps the checked button by its label text; a label other than the three below
                // saves nothing.
                val btn: RadioButton = group!!.findViewById(checkedId)

                val diff = btn.text.toString()

                when (diff)
                {
                    "Easy" -> setDifficulty(0)
                    "Medium" -> setDifficulty(1)
                    "Hard" -> setDifficulty(2)
                }
            }
        })

        // Sound defaults to on, and the switch is set before its listener exists, so restoring it
        // writes nothing back.
        findViewById<Switch>(R.id.sound_switch).isChecked = (prefs.getBoolean(getString(R.string.pref_sound), true))

        findViewById<Switch>(R.id.sound_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener
        {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
            {
                prefs.edit().putBoolean(getString(R.string.pref_sound), isChecked).apply()
            }
        })

        val cal = Calendar.getInstance()

        // With nothing saved yet, the picker and fields start at the current time.
        val savedHour = prefs.getInt("pref_hour", cal.get(Calendar.HOUR_OF_DAY))
        val savedMin = prefs.getInt("pref_minute", cal.get(Calendar.MINUTE))
        // setReminder uses the shown time unless the picker's listener below changes it.
        hour = savedHour
        min = savedMin

         // The hour and minute setters need API 23; older devices use currentHour and
         // currentMinute. Both run before the time listener is registered, so they do not update
         // hour and min.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             findViewById<TimePicker>(R.id.reminder_time).hour = savedHour
             findViewById<TimePicker>(R.id.reminder_time).minute = savedMin
         }
        else
         {
             findViewById<TimePicker>(R.id.reminder_time).currentHour = savedHour
             findViewById<TimePicker>(R.id.reminder_time).currentMinute = savedMin
         }

        // Saved days are 1-based and comma-terminated ("1,3,5,"), so the last split item is empty
        val savedDays = prefs.getString(getString(R.string.pref_days), null)

        // For example, "2,7," splits to ["2","7",""]. The loop stops at size - 2, checking
        // children 1 and 6 and skipping the empty tail.
        if (savedDays != null)
        {
            val daysList = savedDays.split(",")
            for (i in 0..(daysList.size - 2))
            {
                val ch = findViewById<LinearLayout>(R.id.week_day_group).getChildAt(daysList[i].toInt() - 1) as CheckBox
                ch.isChecked = true
            }
        }

        // Registered before the saved state is restored, so restoring a value that differs from
        // the switch's current state runs this listener and shows or hides the container.
        findViewById<Switch>(R.id.reminder_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener
        {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
            {
                if (isChecked)
                {
                    findViewById<LinearLayout>(R.id.reminder_container).visibility = View.VISIBLE
                }
                else
                {
                    findViewById<LinearLayout>(R.id.reminder_container).visibility = View.GONE

                    // The days saved now, including any that setReminder saved on this visit.
                    val currentDays = prefs.getString(getString(R.string.pref_days), null)
                    if (currentDays != null)
                    {
                        val daysList = currentDays.split(",")

                        for (i in 0..(daysList.size - 2))
                        {
                            // The cancel matches on request code and target class. The "day" extra
                            // setReminder adds is not part of that match, so a bare Intent finds
                            // the same alarm.
                            manager.cancel(PendingIntent.getBroadcast(this@DetailActivity, daysList[i].toInt(),
                                                                      Intent(this@DetailActivity, ReminderBroadcast::class.java), PendingIntent.FLAG_ONE_SHOT))

                            val ch = findViewById<LinearLayout>(R.id.week_day_group).getChildAt(daysList[i].toInt() - 1) as CheckBox
                            ch.isChecked = false
                        }

                        // Clears the saved days so a later restore checks no boxes. This only
                        // happens when days were saved; otherwise only the write below runs.
                        prefs.edit().putBoolean(getString(R.string.pref_reminder), false).putString(getString(R.string.pref_days), null).apply()
                    }
                }

                // Records the switch state in both cases.
                prefs.edit().putBoolean(getString(R.string.pref_reminder), isChecked).apply()
            }
        })

        findViewById<Switch>(R.id.reminder_switch).isChecked = (prefs.getBoolean(getString(R.string.pref_reminder), false))

        findViewById<TimePicker>(R.id.reminder_time).setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener
        {
            // Only updates the fields; nothing is saved or rescheduled until setReminder runs.
            override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int)
            {
                hour = hourOfDay
                min = minute
            }
        })
    }

    /**
     * Checkbox i stands for day i + 1. With boxes 0 and 2 checked, alarms with request codes 1 and
     * 3 are set, days 2, 4, 5, 6 and 7 are cancelled, and "1,3," is saved. The reminder flag is
     * set to true even when no box is checked.
     */
    fun setReminder(view: View)
    {
        val intent = Intent(this, ReminderBroadcast::class.java)

        prefs.edit().putBoolean(getString(R.string.pref_reminder), true).apply()
        days = ""

        for (i in 0..(findViewById<LinearLayout>(R.id.week_day_group).childCount - 1))
        {
            val tmp = findViewById<LinearLayout>(R.id.week_day_group).getChildAt(i) as CheckBox

            if (tmp.isChecked)
            {
                days += "${i + 1},"
                // The same Intent is reused, so "day" is overwritten on each checked pass before
                // its PendingIntent is made.
                intent.putExtra("day", i + 1)

                val pd = PendingIntent.getBroadcast(this, i + 1, intent, PendingIntent.FLAG_ONE_SHOT)

                setForWeekDays(pd, i + 1)
            }
            // A day that is no longer checked loses the alarm that an earlier setReminder gave it.
            else manager.cancel(PendingIntent.getBroadcast(this, i + 1, intent, PendingIntent.FLAG_ONE_SHOT))
        }

        // Saves the time as it was when the reminder was set, which setUpSettings restores next
        // time.
        prefs.edit().putInt("pref_hour", hour).putInt("pref_minute", min).putString(getString(R.string.pref_days), days).apply()

        Toast.makeText(this, "Reminder set", Toast.LENGTH_SHORT).show()
    }

    /**
     * Schedules pd for the weekday numbered day (1 = Sunday, as in Calendar) at hour:min, zero
     * seconds, repeating every seven days. RTC alarms do not wake a sleeping device.
     */
    fun setForWeekDays(pd: PendingIntent, day: Int)
    {
        val cal = Calendar.getInstance()

        // DAY_OF_WEEK counts 1 as SUNDAY, so checkbox 0 maps to Sunday. A date in the current week
        // that is already past moves on a week.
        cal.set(Calendar.DAY_OF_WEEK, day)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        if (cal.timeInMillis <= System.currentTimeMillis()) cal.add(Calendar.WEEK_OF_YEAR, 1)

        manager.setRepeating(AlarmManager.RTC,
                             cal.timeInMillis, AlarmManager.INTERVAL_DAY * 7,
                             pd)
    }

    /**
     * 0, 1 and 2 stand for Easy, Medium and Hard and are read back as a RadioGroup child index in
     * setUpSettings.
     */
    fun setDifficulty(diff: Int)
    {
        prefs.edit().putInt(getString(R.string.pref_difficulty), diff).apply()
    }

    /**
     * Metric gives kg × 10000 / cm²: 70 kg at 175 cm is 700000 / 30625 = 22.86, Normal. US gives
     * lb × 703 / in²: 150 lb at 5 ft 9 in is 105450 / 69² = 22.15. A height of 0 gives Infinity,
     * or NaN when the weight is also 0, and both reach the last category in getBmiState.
     */
    fun calculateBmi(view: View)
    {
        if (findViewById<EditText>(R.id.bmi_weight).text.toString().toDoubleOrNull() != null &&
                findViewById<EditText>(R.id.bmi_height_cm).text.toString().toDoubleOrNull() != null &&
                findViewById<EditText>(R.id.bmi_height_inch).text.toString().toDoubleOrNull() != null)
        {
            var weight = findViewById<EditText>(R.id.bmi_weight).text.toString().toDouble()
            var height = findViewById<EditText>(R.id.bmi_height_cm).text.toString().toDouble()

            if (findViewById<RadioGroup>(R.id.rg_units).checkedRadioButtonId == R.id.rb_us_unit)
            {
                weight *= 703
                height = height * 12 + findViewById<EditText>(R.id.bmi_height_inch).text.toString().toDouble()
            }
            else
            {
                weight *= 10000
            }

            val bmi = weight / (height * height)
            val result = getBmiState(bmi)

            findViewById<TextView>(R.id.bmi_result).text = "Your BMI\n" + String.format("%.2f", bmi) + "\n" + result[0]
            findViewById<TextView>(R.id.result_details).text = result[1]
        }
        else
            Toast.makeText(this@DetailActivity, "Invalid Values", Toast.LENGTH_SHORT).show()
    }

    /**
     * The first matching test wins and the ranges are inclusive, so boundary values fall in the
     * lower category: 18.5 is Under Weight, 25.0 Normal, 30.0 Over Weight, 35.0 Obese and 40.0
     * Severely Obese. Anything above 40, and NaN, reaches the final else. Element 0 is the label
     * and element 1 the advice.
     */
    private fun getBmiState(bmi: Double): Array<String>
    {
        val result: Array<String>

        if (bmi <= 18.5)
            result = arrayOf("Under Weight", "Oops! You really need to take care of yours better! Eat more!")
        else if (bmi in 18.5..25.0)
            result = arrayOf("Normal", "Congratulations! You are in a good shape!")
        else if (bmi in 25.0..30.0)
            result = arrayOf("Over Weight", "Oops! You really need to take care of yourself! Workout maybe!")
        else if (bmi in 30.0..35.0)
            result = arrayOf("Obese", "Oops! You really need to take care of yourself! Workout maybe!")
        else if (bmi in 35.0..40.0)
            result = arrayOf("Severely Obese", "OMG! You are in a very dangerous condition! Act now!")
        else
            result = arrayOf("Very Severely Obese", "OMG! You are in a very dangerous condition! Act now!")

        return result
    }

    override fun onBackPressed()
    {
        // AdManager is told before super finishes the activity.
        AdManager.onBackPress()
        super.onBackPressed()
    }
}
