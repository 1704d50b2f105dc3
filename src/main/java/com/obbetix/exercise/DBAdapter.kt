/*
 * Keeps workout dates in one SQLite table and returns them as calendar days. A date goes in as a
 * millisecond timestamp saved as text and is parsed back to a Long when read. Both the insert and
 * the query close the helper when they finish, so an instance serves one call.
 */
package com.obbetix.exercise

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.ArrayList
import java.util.Calendar

class DBAdapter(context: Context?) : SQLiteOpenHelper(context,"workout_db",null,1) {
    val TABLE_WORKOUT="table_workout"
    val COL_ID="id"
    val COL_DATE="text"

    override fun onCreate(db: SQLiteDatabase?) {
        db!!.execSQL("create table if not exists "+TABLE_WORKOUT+"(" +
                COL_ID +" integer primary key autoincrement," +
                COL_DATE+" text"+")")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    var db:SQLiteDatabase= writableDatabase
    fun addWorkout(date:Long){
        val cv=ContentValues()
        cv.put(COL_DATE,date.toString())
        db.insert(TABLE_WORKOUT,null,cv)
        close()
    }

    fun getWorkouts():ArrayList<CalendarDay>{
        val cursor=db.query(TABLE_WORKOUT,null,null,null,null,null,null)
        val dates=ArrayList<CalendarDay>()
        while (cursor.moveToNext()){
            val c= Calendar.getInstance()
            c.clear()
            // Parses the text written by addWorkout back to millis, and CalendarDay then keeps
            // only the year, month and day.
            c.timeInMillis=cursor.getString(cursor.getColumnIndex(COL_DATE)).toLong()
            dates.add(CalendarDay.from(c))
        }
        cursor.close()
        close()
        return dates
    }
}
