package com.obbetix.exercise

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The start (README: mvn test -Dtest=Launch): opens the app as the launcher does, under Robolectric,
 * prints the texts on its screen and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val screen = launch().window.decorView
        println("On the screen: " + texts(screen).joinToString(" | "))
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: target/screen.png")
    }
}

/** Starts the launcher activity of the manifest, with the sounds known to the device. */
fun launch(): Activity {
    registerSounds()
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Opens DetailActivity with the given screen type, as MainActivity's buttons do. */
fun openDetail(type: Int): DetailActivity = Robolectric.buildActivity(DetailActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("type", type)).setup().get()

/** The device's part: tells Robolectric's media shadow about the two sounds, as a device has them. */
fun registerSounds() {
    for (id in intArrayOf(R.raw.start, R.raw.stop))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obbetix.exercise/$id"),
            ShadowMediaPlayer.MediaInfo(300, 0))
}

/** The positions of the checked buttons among group's children. */
fun checkedChildren(group: ViewGroup) = (0 until group.childCount).filter { (group.getChildAt(it) as CompoundButton).isChecked }

/** The texts of the visible text views under view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
