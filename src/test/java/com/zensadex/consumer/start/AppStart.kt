/*
 * Builds the launch screen and advances its main looper by 1500 ms, then reads the intent it
 * started and builds that screen from the same intent. Because the main looper only moves when the
 * test tells it to, the two idles come at fixed points: one before the started intent is read and
 * one before the new screen is drawn. show then walks the view tree for visible text and renders
 * the decor view into a bitmap.
 */
package com.zensadex.consumer.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zensadex.consumer.AppTest
import com.zensadex.consumer.activity.LaunchActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start, with Robolectric as its host: the stand-in servers, the real application from
 * the manifest, LaunchActivity, the 1500 ms splash, then the screen it routes to, printed and saved
 * as a PNG. Run it with `mvn -q test -Dtest=AppStart` (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // idleFor moves the looper's clock forward by 1500 ms and runs every task posted for that
        // span, so anything the launch screen posted with a delay of up to 1500 ms runs before the
        // next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // nextStartedActivity takes the intent off the shadow's queue and gives null if nothing
        // was started, which makes the next statement fail.
        val next = shadowOf(launch).nextStartedActivity
        // The started intent itself is passed to buildActivity, so the new screen gets its extras
        // and component; the class name is resolved by reflection because only the name is known
        // here.
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        // Runs the tasks the new screen posted during setup, so that their view changes show in
        // the printout and the PNG.
        shadowOf(Looper.getMainLooper()).idle()
        show(screen)
    }

    companion object {
        fun show(screen: Activity) {
            val root = screen.window.decorView
            println("Screen: ${screen.javaClass.simpleName}")
            texts(root).forEach { println("  $it") }
            // Both specs are EXACTLY, so the decor view gets a size of exactly 1080 × 1920
            // whatever its layout asks for, matching the bitmap it is drawn into below.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, and each run overwrites the previous
            // image.
            val file = File("target/start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${file.absolutePath}")
        }

        /**
         * Depth-first, in child order. A view that is INVISIBLE or GONE hides its whole subtree.
         * Buttons and edit fields extend TextView, so their text is listed, and blank strings are
         * dropped.
         */
        private fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
