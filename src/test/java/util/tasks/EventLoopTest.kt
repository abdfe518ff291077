/*
 * Tests EventLoop's task queue and its use count through a subclass that counts shutdown calls
 * instead of shutting down.
 */
package util.tasks

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventLoopTest {
    private var shutdowns = 0
    private val loop = object : EventLoop() {
        override fun shutdown() {
            shutdowns++
        }
    }

    private fun task(log: MutableList<String>, name: String) = object : Task<Unit> {
        override fun run() {
            log += name
        }
    }

    @Test
    fun runsQueuedTasksOneAtATimeInOrder() {
        val log = mutableListOf<String>()
        // An empty queue reports false; each later call runs exactly one task, oldest first.
        assertFalse(loop.processNextTask())
        loop.enqueue(task(log, "first"))
        loop.enqueue(task(log, "second"))
        assertTrue(loop.processNextTask())
        assertEquals(listOf("first"), log)
        assertTrue(loop.processNextTask())
        assertFalse(loop.processNextTask())
        assertEquals(listOf("first", "second"), log)
    }

    @Test
    fun shutsDownOnlyWhenShuttingDownAndTheLastUseEnds() {
        // 2L shl 32 places 2 in the upper 32 bits, which the test treats as two uses.
        loop.useCount = 2L shl 32
        loop.decrementUseCount()
        assertEquals(0, shutdowns)
        loop.decrementUseCount()
        assertEquals(0, shutdowns)
        loop.shuttingDown = true
        loop.useCount = 2L shl 32
        loop.decrementUseCount()
        assertEquals(0, shutdowns)
        // Shutdown fires only once shuttingDown is set and the second use ends; a further
        // decrement past that point fires it again.
        loop.decrementUseCount()
        assertEquals(1, shutdowns)
        loop.decrementUseCount()
        assertEquals(2, shutdowns)
    }
}
