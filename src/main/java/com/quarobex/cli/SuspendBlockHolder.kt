package com.quarobex.cli

/**
 * Holds the block that SuspendUtil.runSuspend starts through CoroutineRunner.
 */
class SuspendBlockHolder(val block: TransformFunction)
