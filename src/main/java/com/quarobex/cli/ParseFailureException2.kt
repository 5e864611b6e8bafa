package com.quarobex.cli

/**
 * Exception whose only payload is the text passed in when thrown.
 */
class ParseFailureException2(
  val text: String
) : Exception()
