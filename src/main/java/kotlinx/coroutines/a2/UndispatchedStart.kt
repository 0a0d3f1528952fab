/*
 * Starts a suspending extension block directly on the calling thread with the given receiver,
 * invoking it as a plain function that takes the receiver and the continuation. The completion's
 * thread context is installed only for the synchronous part of the call. A value the block returns
 * at once, or an exception it throws, is passed straight to the completion.
 */
@file:JvmName("UndispatchedStart")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package kotlinx.coroutines.a2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

// Runs the block in the current thread without dispatching and resumes the completion with its outcome.
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // runCatching also covers the probe and the thread-context calls, so an exception from any of
    // them reaches the completion as well.
    runCatching {
        probeCoroutineCreated(completion)
        // Install the coroutine's thread context while the block runs
        val state = completion.context.run { updateThreadContext(this, null) }
        try {
            (this@startCoroutineUndispatched as (R, Continuation<T>) -> Any?).invoke(receiver, completion)
        } finally {
            // Restore the previous context
            completion.context.run { restoreThreadContext(this, state) }
        }
    }.onSuccess {
        // A suspended block resumes the completion by itself later
        if (it !== COROUTINE_SUSPENDED) completion.resume(it as T)
    }.onFailure {
        completion.resumeWithException(it)
    }
}
