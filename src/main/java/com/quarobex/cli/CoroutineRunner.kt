package com.quarobex.cli

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Runs the block in a loop: each nested call suspends and is resumed here,
// so deep recursion does not grow the call stack.
internal class CoroutineRunner(
    private var block: TransformFunction,
    private var value: Any?,
) : CoroutineBase(), Continuation<Any?> {

    /**
     * Starts as this runner, so only the outermost completion reaches resumeWith here and ends
     * run.
     */
    private var continuation: Continuation<Any?>? = this
    /**
     * SUSPENDED means the block still has to be started with the current value.
     */
    private var result: Result<Any?> = SuspendUtil.SUSPENDED

    override val context: CoroutineContext get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        // A null continuation tells run to return the stored result, or throw it if it is a
        // failure.
        continuation = null
        this.result = result
    }

    override suspend fun invoke2(value: Any?): Any? = suspendCoroutineUninterceptedOrReturn { cont ->
        this.continuation = cont
        this.value = value
        CoroutineSingletons.COROUTINE_SUSPENDED
    }

    fun run(): Any? {
        while (true) {
            val currentResult = result
            val currentContinuation = continuation

            if (currentContinuation == null) {
                return currentResult.getOrThrow()
            } else {
                if (SuspendUtil.SUSPENDED == currentResult) {
                    val passedResult = try {
                        block.startCoroutineUninterceptedOrReturn(this, value, currentContinuation)
                    } catch (throwable: Throwable) {
                        // A thrown exception goes to the waiting caller as a failure instead of
                        // escaping run.
                        currentContinuation.resumeWith(Result.failure(throwable))
                        continue
                    }
                    if (passedResult !== CoroutineSingletons.COROUTINE_SUSPENDED) {
                        currentContinuation.resumeWith(Result.success(passedResult))
                    }
                } else {
                    // Reset before resuming, so a nested call made during the resume starts the
                    // block again rather than getting this result twice.
                    result = SuspendUtil.SUSPENDED
                    currentContinuation.resumeWith(currentResult)
                }
            }
        }
    }
}
