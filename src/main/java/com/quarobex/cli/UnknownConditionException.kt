/*
 * Exception that only holds a text value; Exception itself gets no message.
 */
package com.quarobex.cli

class UnknownConditionException(
  val text: String
) : Exception()
