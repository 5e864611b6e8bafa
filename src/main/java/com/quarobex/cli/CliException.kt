package com.quarobex.cli

/**
 * CLI specific exception.
 */
class CliException(message: String, cause: Exception? = null): Exception(message, cause)
