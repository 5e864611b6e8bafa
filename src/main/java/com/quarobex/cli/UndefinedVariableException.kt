package com.quarobex.cli

/**
 * The variable name is kept in its own property; the base message stays null.
 */
internal class UndefinedVariableException(val variable: String) : Exception()
