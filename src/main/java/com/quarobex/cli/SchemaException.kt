package com.quarobex.cli

/**
 * Exception type that carries only a message string and no cause.
 */
class SchemaException(message: String) : Exception(message)
