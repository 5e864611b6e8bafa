package com.quarobex.cli

/**
 * The reason is kept in its own property; the base message stays null.
 */
internal class AutodetectFailedException(val reason: String) : Exception()
