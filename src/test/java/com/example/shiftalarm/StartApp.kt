/*
 * Starts MainActivity under Robolectric on a 411 by 891 dp extra-high-density screen with exact
 * alarms allowed, prints its visible view tree and saves a PNG of the window. start runs the
 * activity through its full setup, lets queued background work land through settle, walks the tree
 * with dump, renders the decor view into a bitmap and finally runs pause, stop and destroy.
 */
package com.example.shiftalarm

import org.robolectric.shadows.ShadowAlarmManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Not part of the default test run: `mvn -Pstart test` starts the app under Robolectric. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // The user has allowed exact alarms, as the app asks on its first start.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Without this pause for the main looper, results that background work posts would be
        // missing from the dump and the screenshot.
        settle()
        val root = activity.window.decorView.rootView
        println("Started ${activity.javaClass.name} (${root.width}x${root.height})")
        dump(activity.findViewById(android.R.id.content), "  ")

        // The bitmap takes the decor view's pixel size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A build can redirect the output through this property; otherwise it goes to
        // target/screenshots under the working directory, and mkdirs leaves an existing folder as
        // it is.
        val dir = File(System.getProperty("shiftalarm.screenshots", "target/screenshots"))
        dir.mkdirs()
        val png = File(dir, "start.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        controller.pause().stop().destroy()
    }

    private fun dump(view: View, indent: String) {
        // A hidden or gone view ends the walk there, so none of its children are printed either.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
        // Only non-empty text is printed, quoted after the id, e.g. a button with no id and text
        // OK prints as Button id=- "OK".
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} id=$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
