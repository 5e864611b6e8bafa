package com.quarobex.cli

// Scope in which a running block can call itself again with a new value.
sealed class CoroutineBase {
    /**
     * Suspends the caller until the block has run for value. It then returns that run's result.
     */
    abstract suspend fun invoke2(value: Any?): Any?
}
