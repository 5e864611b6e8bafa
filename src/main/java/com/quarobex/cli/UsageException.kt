package com.quarobex.cli

/**
 * Thrown by the option validators after their message is printed; ErrorHandler records exit code 2.
 */
class UsageException : Exception()

typealias ContextFunction = (Any?) -> Any?
