/*
 * Creates the dispatcher for the main thread, built on an asynchronous Handler so that its
 * messages are not held back by synchronization barriers. The handler comes from reflection, and
 * any failure while building it leaves the dispatcher null.
 */
package util.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.android.HandlerDispatcher

/**
 * 主线程 Handler
 */
internal object MainHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * runCatching turns any exception from the reflective creation into null, so callers must
     * handle a missing dispatcher.
     */
    val hMain: HandlerDispatcher? = runCatching { HandlerContext(createMainHandler(Looper.getMainLooper())) }.let {
        when {
            it.isSuccess -> it.getOrNull()
            else -> null
        }
    }

    /**
     * 通过反射创建异步 Handler
     */
    fun createMainHandler(looper: Looper): Handler {
        // From API 28 the static Handler.createAsync factory is called by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val createAsync =
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return createAsync.invoke(null, looper) as Handler
        }
        val constructor: Constructor<Handler>
        try {
            // Before API 28 this looks up the hidden constructor taking a Looper, a Callback and a
            // primitive boolean (Boolean::class.java is the primitive type); if it is absent, an
            // ordinary synchronous Handler is returned.
            constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java, Boolean::class.java
            )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        // Passing true for the boolean argument makes the Handler asynchronous; the callback is
        // left null.
        return constructor.newInstance(looper, null, true)
    }
}
