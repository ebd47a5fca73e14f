/*
 * Starts a coroutine or continuation through its context's interceptor in cancellable mode. If
 * starting throws, the given completion is failed with that throwable and the throwable is then
 * rethrown to the caller.
 */
@file:JvmName("CancellableKt")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/** Fails [completion] with [e], then rethrows [e] to the caller. */
private fun resumeWithFailureAndThrow(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}

/**
 * The failure goes to fatalCompletion, a separate parameter from the continuation being resumed.
 */
fun startContinuationCancellable(continuation: Continuation<Unit>, fatalCompletion: Continuation<*>) {
    try {
        // intercepted() runs before the resume, so the first step goes through the context's
        // interceptor.
        continuation.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithFailureAndThrow(fatalCompletion, e)
    }
}

fun <R, T> startCoroutineCancellable(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is passed to resumeCancellableWith, not to the block; the null default
        // passes no handler.
        block.createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithFailureAndThrow(completion, e)
    }
}
