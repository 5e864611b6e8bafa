package com.quarobex.cli

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Thrown by the option validators after their message is printed; ErrorHandler records exit code 2.
 */
class UsageException : Exception()

typealias UsageError = UsageException

typealias PropertyDelegate = ReadOnlyProperty<Any?, Any?>

typealias DelegatedProperty<T> = KProperty<T>

typealias ContextFunction = (Any?) -> Any?
