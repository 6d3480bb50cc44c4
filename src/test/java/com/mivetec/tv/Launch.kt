/*
 * Launches the main screen under Robolectric in a landscape, TV-sized configuration and records
 * what it shows. Settings from system properties are written first, so the playlist load sees
 * them. The run then waits for the first toast, draws the window into a PNG and prints the visible
 * texts.
 */
package com.mivetec.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Starts MainActivity under Robolectric, writes a picture of its first screen (target/launch.png,
 * or -Dlaunch.png=...) and prints the texts that it shows. Not a *Test, so surefire skips it; the
 * README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class Launch {
    @Test
    fun run() {
        // -Dmouseclick.<key>=<value> stores a text setting first, e.g. playlist_url_override or supabase_url.
        for (name in System.getProperties().stringPropertyNames().filter { it.startsWith("mouseclick.") }) {
            // Written before the activity is built, because onCreate reads the playlist source at
            // once.
            prefs().edit().putString(name.removePrefix("mouseclick."), System.getProperty(name)).apply()
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // refreshChannels shows a toast both on success and on failure, so the first toast marks
        // the end of the load.
        waitUntil { ShadowToast.getLatestToast() != null }
        println(ShadowToast.getTextOfLatestToast())
        val decor = activity.window.decorView
        // Sized to the window that setup() has already laid out.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val path = System.getProperty("launch.png", "target/launch.png")
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.javaClass.name}, wrote $path; it shows:")
        printTexts(decor)
    }

    private fun printTexts(view: View) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
