/*
 * Renders each declared widget once from data in a file, so its texts can be read on the console
 * and its look checked in a PNG. Native graphics mode lets the Canvas draw produce real pixels.
 */
package com.ElteVel.IproConnect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * An example, not a test, which the plain test command leaves out: it fills the widget data from
 * the UTF-8 key=value file named by -Dwidget.data=FILE, places each widget that the manifest
 * declares, prints the text of every shown TextView by id and draws the widget into
 * target/<layout>.png.
 *
 *     mvn -q test -Dtest=WidgetLauncher -Dwidget.data=FILE
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetLauncher {
    private val resources = RuntimeEnvironment.getApplication().resources

    @Test
    fun launch() {
        // Lines without "=" are dropped; each key ends at the first "=", so a value may contain
        // "=", and a repeated key keeps its last value.
        val lines = File(System.getProperty("widget.data")).readLines().filter { '=' in it }
        Launcher.write(lines.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() })
        Launcher.declared().forEach { info ->
            val view = Launcher.view(Launcher.place(Class.forName(info.provider.className).kotlin).single())
            println(info.provider.shortClassName.removePrefix("."))
            printShown(view)
            // The width is fixed at 600 px and the height unconstrained, so the widget takes the
            // height its content wants.
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Named after the layout's entry name, so the climate widget gives target/climat.png.
            File("target/${resources.getResourceEntryName(info.initialLayout)}.png").outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    private fun printShown(view: View) {
        // A hidden view is skipped with all its children, so only texts a user would see are
        // printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  ${resources.getResourceEntryName(view.id)}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printShown(view.getChildAt(it)) }
    }
}
