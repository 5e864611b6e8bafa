package com.quarobex.cli

object SuspendUtil {

    // Marker result meaning that no value has been produced yet.
    val SUSPENDED: Result<Any?> = Result.success(CoroutineSingletons.COROUTINE_SUSPENDED)

    /**
     * Each call creates a new runner, so separate runs share no state.
     */
    fun runSuspend(block: SuspendBlockHolder, input: Any?): Any? {
        val runner = CoroutineRunner(block.block, input)
        return runner.run()
    }
}
