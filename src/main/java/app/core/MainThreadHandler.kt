/*
 * Wraps an asynchronous main-looper Handler in a coroutine HandlerContext exposed as mainScope,
 * which is null if construction throws. createHandler picks a plain Handler, Handler.createAsync
 * from API 28, or the hidden three-argument constructor on older versions.
 */
package app.core

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerContext

@Volatile
private var choreographer: Choreographer? = null

@JvmField
val mainScope: NonInstantiableBase? = runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

// Below API 28 the async Handler constructor is only reachable by reflection.
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) return Handler(looper)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        val constructor: Constructor<Handler> = try {
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
        } catch (e: NoSuchMethodException) {
            // If the hidden constructor is absent, this falls back to a synchronous Handler rather
            // than failing.
            return Handler(looper)
        }
        constructor.newInstance(looper, null, true)
    }
}
