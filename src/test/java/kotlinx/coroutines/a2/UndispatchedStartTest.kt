/*
 * Checks that startCoroutineUndispatched runs a suspend extension lambda on the given receiver and
 * gives its value or its exception to the completion as a Result.
 */
package kotlinx.coroutines.a2

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Test

class UndispatchedStartTest {

    /**
     * The completion appends each Result it receives, so the test can see that exactly one
     * arrived.
     */
    private fun <T> completion(outcome: MutableList<Result<T>>) = Continuation<T>(EmptyCoroutineContext) { outcome.add(it) }

    @Test
    fun blockGivesItsValueOrItsExceptionToTheCompletion() {
        val values = mutableListOf<Result<Int>>()
        val block: suspend String.() -> Int = { length }
        // The assertion runs with no waiting, so the block has finished before the call returns:
        // "four" has length 4.
        block.startCoroutineUndispatched("four", completion(values))
        assertEquals(listOf(Result.success(4)), values)

        val failures = mutableListOf<Result<Int>>()
        // The exception's message is the receiver, so the failure read from the Result must be
        // "broken".
        val failing: suspend String.() -> Int = { throw IllegalStateException(this) }
        failing.startCoroutineUndispatched("broken", completion(failures))
        assertEquals("broken", failures.single().exceptionOrNull()?.message)
    }
}
