/*
 * Declares a message-only exception type extending the standard Exception class.
 */
package com.quarobex.cli

class ValidationException(message: String) : Exception(message)
