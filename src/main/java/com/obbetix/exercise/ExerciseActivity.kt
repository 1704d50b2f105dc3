/*
 * Runs a timed workout screen that alternates a rest countdown with each exercise countdown, one
 * tick per second, then records the finished workout. A single Runnable posted on timerHandler
 * drives the flow: each tick advances time_progress, and when the bar fills it either starts the
 * next exercise through next() or a rest through startRestTime(). count holds the 1-based position
 * of the exercise to start next, and isRestTime tells which countdown is running; the runnable,
 * the button handler and restart() all share both. The bottom button's label doubles as the state,
 * so bottom_btn_click and onBackPressed choose their action by comparing its text with string
 * resources.
 */
package com.obbetix.exercise

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_exercise.*

class ExerciseActivity : AppCompatActivity() {
    // Exercise names read from resources in onCreate; index i here and in exe_images is taken as
    // the same exercise.
    lateinit var exe_names: Array<String>
    lateinit var exe_images: Array<String>
    // Length in ticks (seconds) of each rest countdown, also used for the opening get-ready
    // countdown.
    var restTime: Int = 0
    // Ticks per exercise; setSettings replaces it, and it stays 1 only if the stored difficulty is
    // not 0, 1 or 2.
    var exercise_time = 1
    lateinit var player: MediaPlayer
    // Created with the activity on the main thread, so posted ticks run there and may change
    // views.
    var timerHandler = Handler()
    // True while a rest countdown runs; when the bar fills, true leads to next() and false leads
    // to a rest.
    var isRestTime = true
    // 1-based number of the exercise next() will start; during exercise k it already holds k+1, so
    // during a rest count - 1 indexes the upcoming exercise.
    var count = 1
    var issoundOn = true

    var progressRunnable: Runnable = object : Runnable {
        override fun run() {
            // count is 1 only before the first next(), so this is the opening rest: the button is
            // hidden and the first exercise's picture and ready message are shown.
            if (count == 1) {
                bottom_btn.visibility = View.INVISIBLE
                ex_img.visibility = View.GONE
                progress_container.visibility = View.VISIBLE
                readyMessage()
                complete_img.setImageBitmap(getFromStream(applicationContext, count - 1))
                complete_img.visibility = View.VISIBLE
            } else if (bottom_btn.visibility == View.INVISIBLE) {
                // The first tick after the opening rest brings back the button that the branch
                // above hid.
                txt_msg.visibility = View.GONE
                bottom_btn.visibility = View.VISIBLE
                ex_img.visibility = View.VISIBLE
            }
            // Example: with max 10 and progress 3, this adds one, the label shows 6, and the
            // runnable runs again one second later.
            if (time_progress.progress < time_progress.max) {
                setProgress()
                timerHandler.postDelayed(this, 1000)
            } else {
                // The rest just ended: next() starts the exercise and posts this runnable again,
                // then the flag turns false for the exercise phase.
                if (isRestTime) {
                    next()
                    isRestTime = !isRestTime
                } else {
                    // After the last exercise (count is past exe_images.size) there is no rest.
                    // Flipping isRestTime and calling run() again at once lands in the next() branch,
                    // because progress still equals max.
                    if (count <= exe_images.size) startRestTime()
                    else isRestTime = !isRestTime
                    run()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)

        exe_names = resources.getStringArray(R.array.exe_names)
        exe_images = resources.getStringArray(R.array.images)
        restTime = resources.getInteger(R.integer.rest_time)

        seek_progress_count.progressDrawable.setColorFilter(ContextCompat.getColor(this@ExerciseActivity, R.color.colorAccent), PorterDuff.Mode.MULTIPLY)
        MainActivity.setUpAction(this, exe_names[count - 1], -1)

        ex_img.setImageBitmap(getFromStream(this, count - 1))

        // The seek bar counts exercises; next() sets it to the number of the exercise just
        // started.
        seek_progress_count.max = exe_names.size

        setSettings()
        AdManager.setUpInterstitialAd(this)
        AdManager.setUpBanner(this)

        // 50 dp turned into pixels for this screen's density.
        dpTochange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        // Taps the button in code so the workout starts without the user pressing it, the same way
        // restart() does.
        bottom_btn.performClick()
    }

    private fun setSettings() {
        val settings: SharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE)
        // Difficulty 0 gives 20 ticks, 2 gives 40, and 1 or a missing setting gives the medium
        // resource value.
        when (settings.getInt(getString(R.string.pref_difficulty), 1)) {
            0 -> exercise_time = 20
            1 -> exercise_time = resources.getInteger(R.integer.diff_medium)
            2 -> exercise_time = 40
        }
        issoundOn = settings.getBoolean(getString(R.string.pref_sound), true)
        // Before the first exercise the bar times the opening rest, so it gets restTime.
        if (count == 1)
            time_progress.max = restTime
        else
            time_progress.max = exercise_time
    }

    // Resets the bar to a rest countdown, plays the stop sound and previews the upcoming exercise,
    // whose name and picture come from count - 1. It flips isRestTime from false to true; the
    // caller must post progressRunnable or already be running inside it.
    private fun startRestTime() {
        playSounds(R.raw.stop)
        time_progress.progress = 0
        time_progress.max = restTime
        readyMessage()
        time_count_txt.text = (time_progress.max - time_progress.progress).toString()

        ex_img.visibility = View.INVISIBLE
        complete_img.setImageBitmap(getFromStream(this, count - 1))
        complete_img.visibility = View.VISIBLE
        bottom_btn.setText(R.string.btn_skip)
        isRestTime = !isRestTime
        action_title.text = "Rest Time"
    }

    // Adds one tick and shows the ticks left, max minus progress; for example max 30 and progress
    // 29 after the add shows 1.
    fun setProgress() {
        time_progress.progress += 1
        time_count_txt.text = (time_progress.max - time_progress.progress).toString()
    }

    var dpTochange = 0
    // Starts exercise number count while any remain, or else shows the finish screen. It relies on
    // the caller to set isRestTime to false for the exercise phase.
    fun next() {
        if (count <= exe_names.size) {
            txt_msg.visibility = View.GONE
            long_txt.visibility = View.GONE
            ex_img.setImageBitmap(getFromStream(this, count - 1))
            time_progress.progress = 0
            time_progress.max = exercise_time
            seek_progress_count.setProgress(count)
            // Posting here keeps the countdown going when next() is called from the skip button,
            // which removed the callbacks first.
            timerHandler.post(progressRunnable)
            playSounds(R.raw.start)
            complete_img.visibility = View.GONE
            ex_img.visibility = View.VISIBLE
            bottom_btn.setText(R.string.btn_done)
            action_title.text = exe_names[count - 1]
            // Incremented last, so the lines above index exe_names with the exercise being
            // started.
            count++
        } else {
            // Reached once count exceeds the number of exercises, either from the runnable or from
            // the done button on the last exercise.
            AdManager.ad.show()
            action_title.text = "Exercise Complete"
            complete_img.setImageResource(R.drawable.complete)
            // Drops any pending tick so nothing runs after the finish screen.
            timerHandler.removeCallbacks(progressRunnable)
            bottom_btn.setText(R.string.btn_menu)

            // add workout to database
            val db = DBAdapter(this)
            // Stores the finish time in milliseconds since the epoch.
            db.addWorkout(System.currentTimeMillis())

            // complete message
            val params = long_txt.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_btn)

            val msg = SpannableString("END")
            msg.setSpan(RelativeSizeSpan(2f), 0, msg.length, 0)
            var disc = SpannableString("Congratulations!\nYou have done the workout!")
            // Bolds only "Congratulations": the first "!" is at index 15 and the end index is
            // exclusive.
            disc.setSpan(StyleSpan(Typeface.BOLD), 0, disc.indexOf("!"), 0)
            showMsg(msg, disc)

            val completeParams = complete_img.layoutParams as RelativeLayout.LayoutParams
            completeParams.addRule(RelativeLayout.ABOVE, long_txt.id)

            long_txt.visibility = View.VISIBLE
            seek_progress_count.visibility = View.INVISIBLE
            progress_container.visibility = View.GONE
            ex_img.visibility = View.GONE
            complete_img.visibility = View.VISIBLE
            end_btn.visibility = View.VISIBLE
            // The isInitialized check covers the case where sound was off and no player was ever
            // created.
            if (::player.isInitialized) player.stop()
        }
    }

    // Shows msg in txt_msg. A null disc means the ready screen, where the picture goes above the
    // progress area; otherwise disc fills long_txt.
    private fun showMsg(msg: SpannableString, disc: SpannableString?) {
        if (txt_msg.visibility == View.GONE)
            txt_msg.visibility = View.VISIBLE
        txt_msg.text = msg

        if (disc == null) {
            val params = complete_img.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ABOVE, progress_container.id)
        } else {
            long_txt.text = disc
            long_txt.visibility = View.VISIBLE
        }
    }

    fun bottom_btn_click(view: View) {
        val btn = view as Button
        val btnText = btn.text.toString()
        when (btnText) {
            getString(R.string.btn_start) -> {
                timerHandler.post(progressRunnable)
                progress_container.visibility = View.VISIBLE
                btn.setText(R.string.btn_done)
            }
            getString(R.string.btn_done) -> {
                // Done ends the exercise early. The pending tick is dropped, then a rest starts if
                // exercises remain, because count already points past the current one, or next()
                // finishes the workout.
                timerHandler.removeCallbacks(progressRunnable)
                if (count <= exe_names.size) {
                    startRestTime()
                    timerHandler.post(progressRunnable)
                } else next()
            }
            getString(R.string.btn_skip) -> {
                // Skip ends the rest early; flipping isRestTime to false matches what the runnable
                // does after next(), so the end of the exercise leads to a rest.
                timerHandler.removeCallbacks(progressRunnable)
                isRestTime = !isRestTime
                next()
            }
            else -> {
                // Any other label, the menu label after finishing, goes back to MainActivity with
                // the activities above it cleared.
                startActivity(Intent(this, MainActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    override fun onBackPressed() {
        // Leaving without a prompt is allowed only before the start or after the finish.
        val isStartTime = bottom_btn.text.toString() == getString(R.string.btn_start)
        if (bottom_btn.text.toString() == getString(R.string.btn_menu) || isStartTime) {
            AdManager.ad.show()
            super.onBackPressed()
        } else {
            val alertDialog = AlertDialog.Builder(this).setTitle("Stop").setMessage("Do you want to stop workout ?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        dialog.cancel()
                        timerHandler.removeCallbacks(progressRunnable)
                        AdManager.ad.show()
                        super.onBackPressed()
                    }
                    .setNegativeButton("No") { dialog, _ ->
                        dialog.cancel()
                    }.create()

            // The buttons and title are styled in the show listener because the dialog's views are
            // available only once it is shown.
            alertDialog.setOnShowListener {
                var btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                btn.setBackgroundResource(R.drawable.radio_group_back)
                var params = btn.layoutParams as LinearLayout.LayoutParams
                params.setMargins(10, 10, 10, 0)
                btn.setTypeface(null, Typeface.BOLD)

                btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                btn.setBackgroundResource(R.drawable.radio_group_back)
                btn.setTypeface(null, Typeface.BOLD)
                params = btn.layoutParams as LinearLayout.LayoutParams
                params.setMargins(10, 10, 10, 0)

                // The !! throws if the dialog layout has no view with this id.
                val title = alertDialog.findViewById<TextView>(R.id.alertTitle)!!
                title.setTypeface(ResourcesCompat.getFont(this, R.font.common), Typeface.BOLD)

                val messageText = alertDialog.findViewById<TextView>(android.R.id.message)!!
                messageText.setTypeface(ResourcesCompat.getFont(this, R.font.common))
            }
            alertDialog.show()
        }
    }

    override fun onDestroy() {
        // Stops the timer and frees the sound, so nothing ticks or plays for a closed screen.
        timerHandler.removeCallbacks(progressRunnable)
        if (::player.isInitialized) player.release()
        super.onDestroy()
    }

    // Opens DetailActivity on its settings type.
    fun setReminder(v: View) {
        startActivity(Intent(this, DetailActivity::class.java).putExtra("type", DetailActivity.TYPE_SETTINGS)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    // Puts the screen back into its opening state, with count 1 and an opening rest. It then taps
    // the button with the start label, so the runnable begins the ready phase again.
    fun restart(v: View) {
        count = 1
        action_title.text = exe_names[count - 1]
        end_btn.visibility = View.GONE
        long_txt.visibility = View.GONE
        complete_img.visibility = View.GONE
        isRestTime = true
        time_progress.progress = 0
        time_progress.max = restTime
        seek_progress_count.visibility = View.VISIBLE
        seek_progress_count.progress = 0

        (long_txt.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ABOVE)
        (long_txt.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_VERTICAL)

        bottom_btn.setText(R.string.btn_start)
        bottom_btn.performClick()
    }

    // Caches decoded exercise pictures by position in a map held by the companion object, so every
    // instance of this activity shares it and reuses it after a restart. On a miss it reads the
    // path from the images array, opens that asset, decodes it and stores the result; use closes
    // the stream.
    companion object {
        lateinit var exe_images: Array<String>
        var exe_bitmaps = HashMap<Int, Bitmap>()
        fun getFromStream(context: Context, pos: Int): Bitmap {
            if (exe_bitmaps.containsKey(pos))
                return exe_bitmaps[pos]!!
            else {
                exe_images = context.resources.getStringArray(R.array.images)
                var bm = context.assets.open(exe_images[pos]).use { BitmapFactory.decodeStream(it) }
                exe_bitmaps.put(pos, bm)
                return bm
            }
        }
    }

    // Does nothing when sound is turned off in the settings.
    fun playSounds(id: Int) {
        if (issoundOn) {
            // Each call releases the player before it and replaces it, so only the latest sound can
            // be stopped later.
            if (::player.isInitialized) player.release()
            player = MediaPlayer.create(this, id)
            player.start()
        }
    }

    // Builds an upper-case get-ready text for the exercise at count - 1. The first line, "GET
    // READY", ends at index 9 and is made bold and 1.1 times larger. Passing null to showMsg
    // leaves long_txt unchanged.
    fun readyMessage() {
        val out = ("Get ready\nfor\n" + exe_names[count - 1]).toUpperCase()
        val msg = SpannableString(out)
        msg.setSpan(StyleSpan(Typeface.BOLD), 0, out.indexOf("\n"), 0)
        msg.setSpan(RelativeSizeSpan(1.1f), 0, out.indexOf("\n"), 0)
        showMsg(msg, null)
    }
}
