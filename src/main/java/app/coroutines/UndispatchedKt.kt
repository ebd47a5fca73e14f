@file:JvmName("UndispatchedKt")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState

import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

import kotlin.coroutines.jvm.internal.probeCoroutineCreated

@Suppress("UNCHECKED_CAST")
fun <R, T> startCoroutineDirect(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    // Every outcome, success or failure, is delivered to actualCompletion, never to completion
    // directly.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The value from updateThreadContext goes back to restoreThreadContext in the finally, so the pair runs even when
        // block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw is delivered as a failure and not rethrown.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // On suspension nothing is delivered here; a result is only delivered when the block returned
    // one at once.
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

@Suppress("UNCHECKED_CAST")
fun <T, R> undispatchedResult(scope: ScopeCoroutine<in T>, receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
    } catch (e: Throwable) {
        // A throw becomes a CompletedExceptionally value and passes through scope.makeCompletingOnce like any other result.
        CompletedExceptionally(e, false)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = scope.makeCompletingOnce(result)
    // A COMPLETING_WAITING_CHILDREN state counts as suspension, a CompletedExceptionally state rethrows its cause, and anything else goes
    // through unboxState.
    return if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED else if (state is CompletedExceptionally) throw state.cause else state.unboxState()
}
