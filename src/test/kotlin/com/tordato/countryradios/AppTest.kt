package com.tordato.countryradios

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.test.core.app.ApplicationProvider
import com.garlano.gamesapi.repository.model.GameProgress
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import timber.log.Timber

/**
 * The app as the tests start it: the stub server runs before the application is created, so that
 * the app's own start talks to it, and MediaService2's binder is registered, so that MainActivity's
 * MediaBrowser connects (Robolectric binds services to a null binder unless one is registered).
 */
abstract class AppTest {

    companion object {
        lateinit var server: StubServer
            private set

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer().pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    protected val app: CountryRadiosApplication get() = ApplicationProvider.getApplicationContext()

    /** Kept in a field: the framework's service binder holds the service only weakly. */
    protected lateinit var mediaService: MediaService2

    @Before
    fun registerMediaService() {
        // The start's auto-play look-up ends first: with no catalogue yet, it posts nothing to play.
        var autoPlayPosted = false
        app.autoPlayRadio.observeForever { autoPlayPosted = true }
        repeat(500) { if (!autoPlayPosted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        analyticsEvents.clear()
        mediaService = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            mediaService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }

    protected fun session() = MediaService2::class.java.declaredFields.first { it.type == MediaSessionCompat::class.java }
        .apply { isAccessible = true }.get(mediaService) as MediaSessionCompat

    /** The games repository's progress, as the games API is told it. */
    protected val gameProgress: GameProgress get() = MyApplication.instance.gamesRepository.let {
        it.javaClass.getDeclaredField("currentProgress").apply { isAccessible = true }.get(it) as GameProgress
    }

    /** The events analytics has recorded in this test (the Firebase Analytics stand-in). */
    protected val analyticsEvents: MutableList<Pair<String, android.os.Bundle?>> get() = FirebaseAnalytics.getInstance(app).events

    /** The messages logged with Timber while action runs. */
    protected fun logged(action: () -> Unit): List<String> {
        val messages = mutableListOf<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { messages += message }
        }
        Timber.plant(tree)
        action()
        Timber.uproot(tree)
        return messages
    }
}
