// Stand-in for Flutter's MethodChannel: a named channel over the in-memory BinaryMessenger.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.nativeHandlers.remove(name) else messenger.nativeHandlers[name] = handler
    }

    /** Calls the Dart side's handler for this channel; none registered answers notImplemented. */
    fun invokeMethod(method: String, arguments: Any?, result: Result) {
        messenger.dartHandlers[name]?.onMethodCall(MethodCall(method, arguments), result) ?: result.notImplemented()
    }
}
