/*
 * Stand-in for the uni-app runtime's host side (io.dcloud.uts), which no registry serves: the
 * page's activity that the host hands in, the main dispatcher, the JS callback and console.
 */
package io.dcloud.uts

import android.app.Activity
import android.os.Handler
import android.os.Looper

object UTSAndroid {
    /** The page's activity; the host (the example, a test) sets it. */
    var activity: Activity? = null

    fun getUniActivity(): Activity? = activity

    /** Only the "main" dispatcher is stood in: it runs work on the main looper. */
    fun getDispatcher(name: String): Dispatcher {
        check(name == "main") { "no dispatcher \"$name\" here" }
        return Dispatcher(Handler(Looper.getMainLooper()))
    }

    class Dispatcher(private val handler: Handler) {
        fun async(fn: (Any?) -> Unit, param: Any?) {
            handler.post { fn(param) }
        }
    }
}

/** A JS function handed in by the runtime; fnJS caches the module's typed wrapper of it. */
open class UTSCallback(private val fn: (Array<out Any?>) -> Any?) {
    var fnJS: Any? = null

    fun invoke(vararg args: Any?): Any? = fn(args)
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
