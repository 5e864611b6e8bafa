package com.quarobex.cli

/**
 * Exception subclass carrying only a message, with no cause attached.
 */
open class ConfigException(message: String) : Exception(message)

/**
 * Raised after "No files found." is printed; its blank message makes ErrorHandler print nothing more.
 */
class NoFilesFoundException : ConfigException("")
