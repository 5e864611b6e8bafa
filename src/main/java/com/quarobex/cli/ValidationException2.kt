package com.quarobex.cli

/**
 * The reason is kept in its own property; the base message stays null.
 */
internal class ValidationException2(val reason: String) : Exception()
