package tv.vox.app

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The tests' Dart side and sources: answers by method name, a local server and a main-looper pump. */
object TestSupport {
    /** Serves a 60 s silent WAV under /ok and 404 elsewhere, on 127.0.0.1. */
    private val server: HttpServer by lazy {
        val pcm = 8000 * 2 * 60
        val wav = ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm).array()
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = if (exchange.requestURI.path.startsWith("/ok")) wav else null
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                try { body?.let { exchange.responseBody.write(it) } } catch (e: Exception) {}
                exchange.close()
            }
            start()
        }
    }

    /** A source that answers. */
    fun up(name: String) = "http://127.0.0.1:${server.address.port}/ok/$name.wav"

    /** A source that answers 404. */
    fun missing(name: String) = "http://127.0.0.1:${server.address.port}/no/$name.wav"

    /** A source on a closed localhost port. */
    fun down(name: String) = "http://127.0.0.1:1/$name.wav"

    /** Runs the main looper for [ms] of its clock, letting other threads work between steps. */
    fun pump(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }

    /** Pumps until [done] holds, for at most [ms] of the main looper's clock. */
    fun pumpUntil(ms: Long = 10000, done: () -> Boolean): Boolean {
        for (i in 0 until ms / 100) { if (done()) return true; pump(100) }
        return done()
    }

    /** Plays the Dart side: each method answers what its function gives; others are notImplemented. */
    class Dart(private val answers: Map<String, (Any?) -> Any?>) : MethodChannel.MethodCallHandler {
        val calls = ArrayList<MethodCall>()
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            calls += call
            answers[call.method]?.let { result.success(it(call.arguments)) } ?: result.notImplemented()
        }
    }

    /** Starts MainActivity with [dart] registered on the player channel. */
    fun start(dart: Dart): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.flutterEngine.dartExecutor.binaryMessenger.dartHandlers[MainActivity.PLAYER_CHANNEL] = dart
        return activity
    }

    /** Sends a call from the Dart side and returns what native answered ("notImplemented" for none). */
    fun send(activity: MainActivity, channel: String, method: String, arguments: Any?): Any? {
        var answer: Any? = null
        activity.flutterEngine.dartExecutor.binaryMessenger.send(channel, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }
}
