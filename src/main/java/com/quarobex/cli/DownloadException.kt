/*
 * Declares an exception type that carries only a message, extending Exception.
 */
package com.quarobex.cli

class DownloadException(message: String) : Exception(message)
