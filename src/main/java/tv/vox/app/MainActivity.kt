/*
 * Hosts the Flutter engine and opens the native players when asked. Two method channels are
 * registered when the engine is configured. An openPlayer or openMultiScreen call replaces the
 * activity's content with the matching player fragment and answers true; any other method name
 * answers notImplemented. invokeDart lets those fragments ask the Dart side over the player
 * channel, using the channel object kept from configuration.
 */
package tv.vox.app

import androidx.fragment.app.Fragment
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The Flutter host: opens the native players full screen over the Flutter view when the Dart side asks. */
class MainActivity : FlutterFragmentActivity() {
    /**
     * Set in configureFlutterEngine. Because the property is lateinit, calling invokeDart before
     * that throws.
     */
    private lateinit var playerChannel: MethodChannel

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // playerChannel is kept for invokeDart, while the multi-screen channel is only listened
        // on.
        playerChannel = MethodChannel(messenger, PLAYER_CHANNEL)
        playerChannel.setMethodCallHandler(MainActivityCallHandler(this, 0))
        MethodChannel(messenger, MULTI_SCREEN_CHANNEL).setMethodCallHandler(MainActivityCallHandler(this, 1))
    }

    /** Asks the Dart side over the player channel; its answer, or null when it has none, goes to [callback]. */
    fun invokeDart(method: String, arguments: Any?, callback: (Any?) -> Any?) {
        playerChannel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { callback.invoke(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { callback.invoke(null) }
            override fun notImplemented() { callback.invoke(null) }
        })
    }

    private fun showFullScreen(fragment: Fragment) {
        // commitNow runs the replace before returning, and replacing android.R.id.content puts the
        // player over everything the activity showed.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    companion object {
        const val PLAYER_CHANNEL = "tv.vox.app/native_player"
        const val MULTI_SCREEN_CHANNEL = "tv.vox.app/multi_screen"

        @JvmStatic
        fun onPrimaryChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            if (call.method != "openPlayer") return result.notImplemented()
            // A missing url becomes an empty string, which the player fragment shows as the no-url
            // error.
            activity.showFullScreen(NativePlayerFragment.newInstance(call.argument("url") ?: "", call.argument("name") ?: ""))
            result.success(true)
        }

        @JvmStatic
        fun onSecondaryChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            if (call.method != "openMultiScreen") return result.notImplemented()
            // A missing channels argument gives an empty list, so the fragment starts no screen.
            activity.showFullScreen(MultiScreenPlayerFragment.newInstance(call.argument("channels") ?: emptyList()))
            result.success(true)
        }
    }
}
