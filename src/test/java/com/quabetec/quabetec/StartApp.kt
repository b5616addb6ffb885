/*
 * Runs the real launch path under Robolectric and prints what it finds rather than asserting. The
 * launcher intent starts MainActivity. One second of idling lets the splash start the next
 * activity, and that intent is used to build RegularActivity. The test then prints the
 * destination, loaded URL, user agent and app bar view tree, and writes the drawn window to a PNG.
 * NATIVE graphics mode makes the canvas draw real pixels, so the PNG shows the screen.
 */
package com.quabetec.quabetec

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric (README: mvn test -Dtest=StartApp): the launcher intent, the
 * splash's hand-over to RegularActivity, then what the screen holds, and a PNG of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = PhoneHost.start()

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("Launcher: ${splash.javaClass.simpleName}")
        // One second covers the splash delay that StartTest pins at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        println("Splash finished: ${splash.isFinishing}, started: ${next.component?.className}")

        // The splash's own intent is reused so RegularActivity starts exactly as the splash
        // requested.
        val activity = Robolectric.buildActivity(RegularActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.delegate.currentSessionNavHostFragment
        println("Activity: ${activity.javaClass.simpleName}")
        println("Destination: ${activity.delegate.currentNavDestination?.javaClass?.simpleName}")
        println("Web view URL: ${shadowOf(host.session.webView).lastLoadedUrl}")
        println("User agent: ${host.session.webView.settings.userAgentString}")
        println("App bar:")
        // The logo's parent is printed as the app bar root, so the dump covers the logo and its
        // siblings.
        printViews(activity.findViewById<View>(R.id.app_bar_logo).parent as View, "  ")

        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the PNG matches the window's
        // dimensions.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath} (${root.width}x${root.height})")
    }

    private fun printViews(view: View, indent: String) {
        // Views without an id print "-" because getResourceEntryName would fail for NO_ID.
        // Children are printed depth-first, each level two spaces deeper.
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
        val shown = if (view.visibility == View.VISIBLE) "visible" else "hidden"
        println("$indent${view.javaClass.simpleName} $id ($shown)")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
