package com.zensadex.consumer

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.SessionManager
import com.zensadex.consumer.api.cache.OfflineCache
import com.sun.net.httpserver.HttpServer
import com.zensadex.standin.StandIns
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the app against the stand-in servers of stubs/, each test from the seed's state, signed
 * out, with an empty offline cache.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = StandIns.appServer.state

    @Before
    fun freshStart() {
        // Retrofit delivers on the main thread only on Android's VM; Robolectric runs on another.
        System.setProperty("java.vm.name", "Dalvik")
        StandIns.start()
        StandIns.appServer.reset()
        SessionManager.instance.clear()
        OfflineCache.clear()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    fun waitUntil(what: String, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Runs the main looper until the app's background work has stopped posting to it for about
     * 0.3 s, so that what a screen started has finished (and none of it lands in the next test).
     */
    @After
    fun settle() {
        var quiet = 0
        waitUntil("the app to settle") { if (shadowOf(Looper.getMainLooper()).isIdle) ++quiet >= 30 else { quiet = 0; false } }
    }

    /** Waits for the next activity the app starts, checks its type and brings it up. */
    fun <T : Activity> next(type: Class<T>): T {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil("${type.simpleName} to start") { started.nextStartedActivity.also { intent = it } != null }
        check(intent!!.component!!.className == type.name) { "started ${intent!!.component}, not ${type.name}" }
        return launch(type, intent)
    }

    /** Waits for an alert (not a progress dialog) and gives its message. */
    fun alertMessage(): String {
        var message: CharSequence? = null
        waitUntil("an alert") {
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            message = if (alert == null || alert is ProgressDialog) null else shadowOf(alert).message
            message != null
        }
        return message.toString()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

    /** The texts a view shows, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs the block while the app server's address answers every call with this status and body,
     * as a failing gateway in front of it does; the block gets the count of calls answered.
     */
    fun <T> gateway(status: Int, body: String = "", block: (calls: AtomicInteger) -> T): T {
        val calls = AtomicInteger()
        StandIns.appServer.stop()
        val gateway = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0)
        gateway.createContext("/") { exchange ->
            exchange.use {
                val bytes = body.toByteArray()
                it.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                it.responseBody.write(bytes)
                calls.incrementAndGet()
            }
        }
        gateway.start()
        try {
            return block(calls)
        } finally {
            gateway.stop(0)
            StandIns.appServer.start(18080)
        }
    }

    /** Signs in through the login screen, as a user does. */
    fun signIn(email: String = "fan@example.com", password: String = "password1"): RootBottomNavActivity {
        val login = launch(LoginActivity::class.java)
        login.view<EditText>(R.id.emailInput).setText(email)
        login.view<EditText>(R.id.passwordInput).setText(password)
        login.view<View>(R.id.loginButton).performClick()
        return next(RootBottomNavActivity::class.java).also { settle() }
    }
}
