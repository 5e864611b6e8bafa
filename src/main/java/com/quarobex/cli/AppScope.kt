package com.quarobex.cli

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The scope every command launches its work in; main waits for its jobs before it exits. An
 * exception that leaves a job goes to ErrorHandler, like one thrown while parsing.
 */
object AppScope : CoroutineScope {
    private val job = SupervisorJob()
    override val coroutineContext = job + Dispatchers.Default + CoroutineExceptionHandler { _, e ->
        ErrorHandler.handleException(e as? Exception ?: RuntimeException(e))
    }

    /**
     * Blocks until every job launched so far, and any job those launch, has ended.
     */
    fun awaitAll() = runBlocking {
        while (true) {
            val active = job.children.filter { it.isActive }.toList()
            if (active.isEmpty()) break
            active.joinAll()
        }
    }
}

object AppDispatchers {
    val background = Dispatchers.IO
}

object CoroutineLauncher {
    fun launch(scope: CoroutineScope, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) =
        scope.launch(dispatcher, block = block)
}
