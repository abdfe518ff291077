/*
 * Checks that createMainHandler binds to the given looper and marks its messages asynchronous, and
 * that the hMain dispatcher runs blocks on the main looper's thread once that looper is idled.
 */
package util.handler

import android.os.Looper
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainHandlersTest {
    @Test
    fun createsAnAsynchronousHandlerAndAMainDispatcher() {
        val looper = Looper.getMainLooper()
        val handler = MainHandlers.createMainHandler(looper)
        assertSame(looper, handler.looper)
        val message = handler.obtainMessage()
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)

        var ranOn: Thread? = null
        MainHandlers.hMain!!.dispatch(EmptyCoroutineContext, Runnable { ranOn = Thread.currentThread() })
        // Idling the paused looper runs whatever dispatch queued.
        shadowOf(looper).idle()
        assertSame(looper.thread, ranOn)
    }
}
