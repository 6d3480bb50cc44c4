/*
 * Shared helpers for the Robolectric tests: they start activities, drive the main looper, run
 * local HTTP servers for the network cases and search view trees. Background loads finish on real
 * threads, so waitUntil alternates real sleeps with looper idles until a condition holds. click
 * and settle idle after acting, so posted work has run before the caller asserts.
 */
package com.mivetec.tv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.net.ServerSocket
import java.time.Duration
import java.net.Socket
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until condition holds, while background work (playlist, HTTP) finishes. */
fun waitUntil(condition: () -> Boolean) {
    // Fifteen seconds of wall time caps the wait, and check throws IllegalStateException when it
    // runs out.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives background threads time to post results, and idle runs what they posted.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Starts a stand-in from stubs/ on a free port (PORT in the command) and gives its address. */
fun startStub(vararg command: String): String {
    // Binding port 0 asks the OS for a free port, and closing the socket leaves that port for the
    // server to bind.
    val port = ServerSocket(0).use { it.localPort }
    val process = ProcessBuilder(command.map { it.replace("PORT", "$port") })
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start()
    // The hook stops the server when the test JVM exits, so a lazily started server serves every
    // test in the run.
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    // A successful TCP connect means the server is listening.
    waitUntil { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
    return "http://127.0.0.1:$port"
}

/** The playlist and update.json host: the static files in stubs/www. */
val staticHost by lazy { startStub("python3", "-m", "http.server", "PORT", "--bind", "127.0.0.1", "--directory", "stubs/www") }

/**
 * Tests seed and read settings through this preference file, which Robolectric resets for each
 * test.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("mouseclick_settings", Context.MODE_PRIVATE)

/** MainActivity started as the launcher starts it, with its bundled playlist loaded. */
fun startMain(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The bundled playlist loads in the background, so setup returns before any channel is in.
    waitUntil { activity.channels.isNotEmpty() }
    return activity
}

/** Clicks the view whose tag is tag, an action code or a player slot, and runs what that posts. */
fun MainActivity.click(tag: String) {
    // The tag is looked up under the drawer view, so only views inside it can be clicked this way.
    binding.drawer.findViewWithTag<View>(tag)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets the drawer's animation run out: Robolectric draws no frames, and a draw moves the drawer. */
fun MainActivity.settle() {
    // Each round idles one second of timers and draws the window into a 1x1 bitmap so the drawer
    // animation advances, and two rounds cover a close.
    repeat(2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The channel list adapter's items in order, compared by the tests against channel names.
 */
fun MainActivity.listedNames() = (0 until binding.channelList.adapter.count).map { binding.channelList.adapter.getItem(it) }

/** The first view in this tree, depth first, that matches. */
fun View.first(matches: (View) -> Boolean): View? = if (matches(this)) this
else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).first(matches) } }

/** The first view of type in this tree. */
fun <T : View> View.firstOf(type: Class<T>): T? = first(type::isInstance)?.let(type::cast)
