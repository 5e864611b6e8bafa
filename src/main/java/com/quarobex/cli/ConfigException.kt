package com.quarobex.cli

/**
 * Exception subclass carrying only a message, with no cause attached.
 */
class ConfigException(message: String) : Exception(message)
