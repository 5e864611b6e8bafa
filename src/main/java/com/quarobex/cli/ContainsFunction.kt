/*
 * Expression function "contains": true when the second argument contains the first as a substring,
 * honoring ignoreCase.
 */
package com.quarobex.cli

class ContainsFunction : ExpressionFunction() {

  override val name = "contains"

  @Throws(ExpressionException::class)
  override fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean {
    if (args.size != 2) {
      throw ExpressionException(name, value, "The expression expects 2 parameters.")
    }
    // Argument order is needle then haystack: ["ab", "xaby"] gives true.
    return args[1].contains(
      args[0],
      ignoreCase
    )
  }
}
