/*
 * Pins the behaviour of CombinedContext as these tests build it: the first constructor argument is
 * the newer element and the second the context it extends. Lookup, fold, toString, minusKey and
 * equality are checked on two- and three-element chains.
 */
package app.obnotor

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CombinedContextTest {
    private object KeyA : CoroutineContext.Key<Named>
    private object KeyB : CoroutineContext.Key<Named>
    private object KeyC : CoroutineContext.Key<Named>

    /**
     * One class backs all three keys; toString gives the bare name so folded and printed results
     * read as letters.
     */
    private class Named(key: CoroutineContext.Key<Named>, val name: String) :
        AbstractCoroutineContextElement(key) {
        override fun toString() = name
    }

    private val a = Named(KeyA, "A")
    private val b = Named(KeyB, "B")
    private val c = Named(KeyC, "C")
    private val ab = CombinedContext(b, a)

    @Test
    fun getFoldAndToStringGoLeftToRight() {
        assertSame(a, ab[KeyA])
        assertSame(b, ab[KeyB])
        assertNull(ab[KeyC])
        val newerA = Named(KeyA, "A2")
        // A newer element under an existing key shadows the older one on lookup.
        assertSame(newerA, CombinedContext(newerA, ab)[KeyA])
        assertEquals("AB", ab.fold("") { acc, element -> acc + element })
        assertEquals("[A, B]", ab.toString())
    }

    @Test
    fun minusKeyDropsOneElement() {
        assertSame(a, ab.minusKey(KeyB))
        assertSame(b, ab.minusKey(KeyA))
        // Removing a key that is not there returns the very same instance.
        assertSame(ab, ab.minusKey(KeyC))
        assertEquals("[B, C]", CombinedContext(c, ab).minusKey(KeyA).toString())
    }

    @Test
    fun equalityIgnoresOrderButNotSize() {
        val ba = CombinedContext(a, b)
        assertEquals(ab, ba)
        assertEquals(ab.hashCode(), ba.hashCode())
        assertNotEquals(ab, CombinedContext(c, ab))
        assertNotEquals(CombinedContext(c, ab), ab)
        assertNotEquals(ab, CombinedContext(c, a))
    }
}
