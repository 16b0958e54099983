/*
 * Starts the app as a user would, from the splash screen to the main screen, against a stub
 * server. It then saves a picture of the main screen and a text dump of its tabs and visible texts
 * under target. The media service's binder is registered before any activity is built. The looper
 * is advanced in steps between screens so that background work, and services the app asks to
 * start, can run. Output goes to two files and to standard output; the test makes no assertions.
 */
package com.tordato.countryradios

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.test.core.app.ApplicationProvider
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.radios.es.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/** The README's start command (`mvn -B test -Dtest=StartMainScreen`), left out of the normal test run. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartMainScreen {

    companion object {
        private lateinit var server: StubServer

        /** Before the application is created, so that its start talks to the stub server. */
        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer().pointAppHere()
        }
    }

    /**
     * A getter, so each access returns the current Robolectric application.
     */
    private val app: CountryRadiosApplication get() = ApplicationProvider.getApplicationContext()

    /** Runs the main looper for a while, and any service the app started meanwhile. */
    private fun run(seconds: Int) = repeat(seconds * 10) {
        // Each step advances 100 ms of looper time, so seconds * 10 steps cover the requested
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // At most one pending service start is taken per step. It is created by its component's
        // class name and given one start command. A start intent without a component would make
        // the !! throw.
        shadowOf(app).nextStartedService?.let { Robolectric.buildService(Class.forName(it.component!!.className).asSubclass(android.app.Service::class.java), it).create().startCommand(0, 1) }
        Thread.sleep(50)
    }

    /**
     * Depth-first collection of visible TextView texts, each indented by two spaces. A hidden
     * group stops the recursion, so nothing inside it is listed.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf("  ${view.text}")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        // Registered before the activities start, so MainActivity's media browser binds to this
        // service's binder.
        val mediaService = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            mediaService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // MainActivity is built from the intent the splash screen started, so it receives the same
        // extras the splash passed on.
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().visible()
        // the first start fills the catalogue (APISyncService, a second after MainActivity); then
        // the screen is shown again, as when the user comes back to it
        run(seconds = 3)
        // recreate builds a new activity instance, and all later reads use that instance.
        val main = controller.recreate().get()
        run(seconds = 2)

        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out width and height; drawing into it relies on
        // the class's native graphics mode.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // target is created if missing, and both output files are overwritten on each run.
        File("target").mkdirs()
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val bar = main.binding.crBottombar
        // One menu item per line: the selected item is prefixed with "* ", the others with two
        // spaces.
        val tabs = (0 until bar.menu.size()).map { bar.menu.getItem(it) }
            .joinToString("\n") { (if (it.itemId == bar.selectedItemId) "* " else "  ") + it.title }
        val list = texts(main.findViewById(R.id.nav_host_fragment)).joinToString("\n")
        File("target/main-screen.txt").writeText("Tabs:\n$tabs\nScreen:\n$list\n")
        println(File("target/main-screen.txt").readText())
        server.close()
    }
}
