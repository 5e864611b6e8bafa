package com.quarobex.cli

/**
 * The transformation name is kept in its own property; the base message stays null.
 */
internal class UnknownTransformationException(val name: String) : Exception()
