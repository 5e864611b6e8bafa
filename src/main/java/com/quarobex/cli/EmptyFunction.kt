/*
 * Expression function "empty": takes exactly one argument and is true when it is blank, so "  "
 * counts as empty as well as "".
 */
package com.quarobex.cli

class EmptyFunction : ExpressionFunction() {

  override val name = "empty"

  @Throws(ExpressionException::class)
  override fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean {
    if (args.size != 1) {
      throw ExpressionException(name, value, "The expression expects one parameter.")
    }
    return args[0].isBlank()
  }
}
