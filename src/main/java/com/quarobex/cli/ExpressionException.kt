/*
 * Carries a function name, a value and a detail text; Exception itself gets no message.
 */
package com.quarobex.cli

class ExpressionException(
  private val name: String,
  val value: String,
  val detail: String
) : Exception()
