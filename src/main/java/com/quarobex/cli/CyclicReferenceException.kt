package com.quarobex.cli

/**
 * The variable name is kept in its own property; the base message stays null.
 */
internal class CyclicReferenceException(val variable: String) : Exception()
