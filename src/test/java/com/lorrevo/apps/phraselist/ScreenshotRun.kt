/*
 * Renders MainActivity under Robolectric on a 360x640 dp xxhdpi screen and saves the drawn window
 * as a PNG.
 */
package com.lorrevo.apps.phraselist

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app: launches MainActivity and saves its screen to target/screenshot.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ScreenshotRun {
    @Test fun run() {
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            val view = it.window.decorView
            // At xxhdpi, 3 pixels per dp, this gives 1080x1920 pixels; a zero size would make
            // createBitmap throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory; PNG ignores the quality argument.
            File("target/screenshot.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }
}
