/*
 * Runs the home screen: it turns on test ad requests, prepares the interstitial and banner ads,
 * and sends each button to its own activity. Back asks before quitting. The companion's
 * setUpAction fills in the shared action bar, which other screens call with their own title and
 * image.
 */
package com.obbetix.exercise

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set before setUpInterstitialAd, because its first load already reads this flag.
        AdManager.ENABLE_TEST=true
        AdManager.setUpInterstitialAd(this)
        AdManager.setUpBanner(this)
    }

    fun startExercise(view: View){
        startActivity(Intent(this,ExerciseActivity::class.java))
    }

    fun myExercise(view: View){
        startActivity(Intent(this,MyExerciseActivity::class.java))
    }

    fun secondryOptions(view: View){
        // The clicked view's tag picks the DetailActivity type: "bmi" and "list" map to their own
        // types, and any other tag opens settings.
        val type=when(view.tag.toString()){
            "bmi"->DetailActivity.TYPE_BMI
            "list"->DetailActivity.TYPE_EXE_LIST
            else->DetailActivity.TYPE_SETTINGS
        }
        startActivity(Intent(this,DetailActivity::class.java).putExtra("type",type))
    }

    /**
     * Without a call to super, back only shows the dialog, and the app closes only when YES is
     * pressed.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Quit")
            .setMessage("Do you want to quit this app ?")
            .setNegativeButton("YES",object :DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog?.cancel()
                    finishAffinity()
                }
            })
            .show()
    }

    companion object{
        fun setUpAction(activity: Activity, title:String,img:Int){
            activity.findViewById<ImageView>(R.id.back_btn)
                .setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        activity.onBackPressed()
                    }
                })
                activity.findViewById<TextView>(R.id.action_title).text=title
                // A value of -1 means no image, and the view then stays in place but is squeezed
                // to a width of 1.
                if(img!=-1)
                activity.findViewById<ImageView>(R.id.action_img).setImageResource(img)
                else{
                    activity.findViewById<ImageView>(R.id.action_img).layoutParams.width=1
                    activity.findViewById<ImageView>(R.id.action_img).requestLayout()
                }
        }
    }
}
