package com.quarobex.cli

/**
 * Exception subclass carrying only a message, with no cause attached.
 */
class UnsupportedFormatException(message: String) : Exception(message)
