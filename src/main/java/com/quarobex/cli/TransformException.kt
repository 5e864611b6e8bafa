/*
 * Carries the operation name, the original input and the reason as properties and leaves the base
 * message null.
 */
package com.quarobex.cli

internal class TransformException(val operation: String, val input: String, val reason: String) : Exception()
