// Stand-in for Flutter's BinaryMessenger (no registry serves Flutter's embedding): it routes
// method calls in memory between the native handlers and the handlers the Dart side registers.
package io.flutter.plugin.common

class BinaryMessenger {
    val nativeHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** The Dart side calls [method] on [channel]; a channel with no native handler answers notImplemented. */
    fun send(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        nativeHandlers[channel]?.onMethodCall(MethodCall(method, arguments), result) ?: result.notImplemented()
    }
}
