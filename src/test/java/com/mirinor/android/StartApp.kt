/*
 * Boots MainActivity under Robolectric with native graphics, lets the main looper settle, prints
 * every non-blank text in the window and renders the decor view into a PNG under target.
 */
package com.mirinor.android

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the launcher with Robolectric as the Android host: `mvn -B test -Dtest=StartApp`. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        idle()
        println("Launcher shows: " + root.texts().filter { it.isNotBlank() })
        // Sized from the laid-out decor view; createBitmap throws if either size is zero.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // PNG is lossless, so the quality value 100 has no effect.
        File("target/launcher.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/launcher.png")
    }
}
