/*
 * Forwards each tag and message unchanged to the matching Log level; e also passes an optional
 * throwable.
 */
package tv.vox.app

import android.util.Log

/** The native side's log, over android.util.Log. */
object NativeLogger {
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)
    fun e(tag: String, msg: String, throwable: Throwable? = null) = Log.e(tag, msg, throwable)
}
