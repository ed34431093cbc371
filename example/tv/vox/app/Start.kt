/*
 * Runs the whole app on the JVM with no device. A JUnit test under Robolectric builds MainActivity
 * on a 1280x720 landscape mdpi screen and answers the player channel's calls from a JSON file in
 * the Dart side's place. It then turns each stdin line into a key press, a held key, a wait, a
 * channel call into the activity or a screenshot. After each line it pumps the main looper for 500
 * ms and prints every shown text and any new toast. main puts the file path in the channels system
 * property, which run reads first, so run needs that property set before it starts.
 */
package tv.vox.app

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start: runs MainActivity under Robolectric and plays the Flutter (Dart) side from a channels
 * file, then reads remote keys and commands from stdin and prints the texts showing after each line.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * Command words with their key codes. A line whose first word is here becomes a press, except
     * the exact line "LEFT held", which is tested first.
     */
    private val keys = mapOf("UP" to KeyEvent.KEYCODE_DPAD_UP, "DOWN" to KeyEvent.KEYCODE_DPAD_DOWN,
        "LEFT" to KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT" to KeyEvent.KEYCODE_DPAD_RIGHT, "OK" to KeyEvent.KEYCODE_DPAD_CENTER,
        "MENU" to KeyEvent.KEYCODE_MENU, "BACK" to KeyEvent.KEYCODE_BACK)
    /**
     * Focus directions for the four DPAD keys only. press falls back to these when no view
     * consumes the key, and OK, MENU and BACK get no fallback.
     */
    private val moves = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)

    @Test
    fun run() {
        // main sets this property. If run is started another way without it, File gets a null path
        // and throws.
        val file = JSONObject(File(System.getProperty("channels")).readText())
        @Suppress("UNCHECKED_CAST")
        val channels = plain(file.getJSONArray("channels")) as List<Map<String, Any?>>
        // The favourite names for toggleFavorite, kept for the whole run.
        val favourites = HashSet<String>()
        // A remote, not a touch screen: out of touch mode, as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // setup() drives the activity through its start-up lifecycle up to resumed before anything
        // is sent to it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        // Answers the methods that NativePlayerFragment asks through MainActivity.invokeDart. A
        // file without hardwareDecode answers getDecoder with notImplemented, which invokeDart
        // turns into null and the fragment into hardware decoding.
        messenger.dartHandlers[MainActivity.PLAYER_CHANNEL] = object : MethodChannel.MethodCallHandler {
            // toggleFavorite gives true when the name was added and false when it was removed. add
            // fails for a name already present, so remove runs and its true is negated.
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = when (call.method) {
                "getChannels" -> result.success(mapOf("channels" to channels))
                "getDecoder" -> if (file.has("hardwareDecode")) result.success(file.getBoolean("hardwareDecode")) else result.notImplemented()
                "getEpg" -> result.success(file.optJSONObject("epg")?.optJSONObject(call.argument<String>("name") ?: "")?.let { epg(it) })
                "toggleFavorite" -> call.argument<String>("name")!!.let { result.success(favourites.add(it) || !favourites.remove(it)) }
                else -> result.notImplemented()
            }
        }
        // The result for the calls sent below. success is ignored, while errors and missing
        // handlers are printed so they show in the transcript.
        val answer = object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("error: $errorCode")
            override fun notImplemented() = println("not implemented")
        }
        // The number of toasts already reported, so only a newly shown toast is printed after a
        // line.
        var toasts = 0
        println("ready: UP DOWN LEFT RIGHT OK MENU BACK, 'LEFT held', 'wait S', 'open N', 'multi N,N', 'shot FILE'")
        while (true) {
            // The end of stdin ends the loop and, with it, the test.
            val line = readLine()?.trim() ?: break
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            when {
                // Checked before the keys branch, because its first word LEFT would otherwise make
                // it a plain press.
                line == "LEFT held" -> hold(activity, KeyEvent.KEYCODE_DPAD_LEFT)
                word in keys -> press(activity, keys[word]!!)
                // Seconds become milliseconds, which are pumped in 100 ms steps: "wait 1.25" gives
                // 1250 ms, so 12 steps and 1200 ms of looper time.
                word == "wait" -> pump((rest.toDouble() * 1000).toLong())
                // "open 2" sends openPlayer with the first url and the name of the file's third
                // channel.
                word == "open" -> channels[rest.toInt()].let {
                    messenger.send(MainActivity.PLAYER_CHANNEL, "openPlayer", mapOf("url" to (it["urls"] as List<*>).first(), "name" to it["name"]), answer)
                }
                // "multi 0,3" sends the whole maps of channels 0 and 3. The fragment keeps only
                // the first four channels.
                word == "multi" -> messenger.send(MainActivity.MULTI_SCREEN_CHANNEL, "openMultiScreen",
                    mapOf("channels" to rest.split(',').map { channels[it.trim().toInt()] }), answer)
                word == "shot" -> shot(activity.window.decorView, File(rest))
                // A blank line matches no branch but still gets the pump and the printout below.
                line.isNotEmpty() -> println("unknown: $line")
            }
            // Half a second of looper time lets the posted tasks run before the views are read.
            pump(500)
            println("--- $line")
            texts(activity.window.decorView)
            if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
            toasts = ShadowToast.shownToastCount()
        }
    }

    /** JSON as Flutter's codec gives it: maps and lists. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        // JSONObject.NULL marks a JSON null, and the codec needs a real null.
        JSONObject.NULL -> null
        else -> value
    }

    /** The file gives EPG times in minutes from now; the Dart side answers epoch ms. */
    private fun epg(entry: JSONObject): Map<String, Any?> = entry.keys().asSequence().associateWith { part ->
        val show = entry.getJSONObject(part)
        // Every key except title is an offset in minutes: "end": 30 becomes now plus 1,800,000 ms.
        show.keys().asSequence().associateWith { if (it == "title") show.getString(it) else System.currentTimeMillis() + show.getLong(it) * 60000 }
    }

    /**
     * downTime defaults to now. hold passes the first DOWN's time so that all its repeats and its
     * UP share it.
     */
    private fun key(activity: MainActivity, action: Int, code: Int, repeat: Int, downTime: Long = SystemClock.uptimeMillis()) =
        activity.dispatchKeyEvent(KeyEvent(downTime, SystemClock.uptimeMillis(), action, code, repeat))

    /** A key press; a DPAD key that no view takes moves the focus, as Android's view root does. */
    private fun press(activity: MainActivity, code: Int) {
        // dispatchKeyEvent returns false when nothing consumed the DOWN. The focused view then
        // searches for the next view in that direction and gives it focus.
        if (!key(activity, KeyEvent.ACTION_DOWN, code, 0)) moves[code]?.let { activity.window.decorView.findFocus()?.focusSearch(it)?.requestFocus(it) }
        // The UP is sent whether or not the DOWN was consumed.
        key(activity, KeyEvent.ACTION_UP, code, 0)
    }

    /** A key held for 1.5 s: the remote repeats its DOWN until the UP. */
    private fun hold(activity: MainActivity, code: Int) {
        val downTime = SystemClock.uptimeMillis()
        // Sends sixteen DOWNs with repeat counts 0 to 15, 100 ms apart, so the last comes 1500 ms
        // after the first. As pump moves the looper clock, repeat 11 is the first more than
        // LONG_PRESS (1000 ms) past the first DOWN.
        for (repeat in 0..15) { key(activity, KeyEvent.ACTION_DOWN, code, repeat, downTime); pump(100) }
        key(activity, KeyEvent.ACTION_UP, code, 0, downTime)
    }

    /**
     * Only whole 100 ms steps run, so a request under 100 ms pumps nothing. Each step also sleeps
     * 20 ms of real time so that worker threads, such as the source probes, can post back.
     */
    private fun pump(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /**
     * Prints every non-blank TextView under view, depth first, and skips hidden subtrees. A view
     * without a positive id prints as "text".
     */
    private fun texts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            println("${if (view.id > 0) view.resources.getResourceEntryName(view.id) else "text"}: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }

    private fun shot(view: View, file: File) {
        // Lays the window out at exactly 1280x720 px, which is the configured 1280x720 dp at mdpi.
        // The native graphics mode makes the drawing below produce real pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1280, 720)
        val bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // run reads the channels file path from this property.
            System.setProperty("channels", File(args[0]).absolutePath)
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 1 when the test failed, so a calling script can check it.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
