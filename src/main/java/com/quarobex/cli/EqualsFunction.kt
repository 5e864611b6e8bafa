/*
 * Expression function "equals": true when the first argument equals any of the remaining ones,
 * honoring ignoreCase.
 */
package com.quarobex.cli

class EqualsFunction : ExpressionFunction() {

  override val name = "equals"

  @Throws(ExpressionException::class)
  override fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean {
    if (args.size < 2) {
      throw ExpressionException(name, value, "The expression expects at least 2 parameters.")
    }
    var result = false
    // takeLast(size - 1) is every argument after the first: ["a", "b", "A"] is true with
    // ignoreCase, false without.
    for (item in args.takeLast(args.size - 1)) {
      if (args[0].equals(
          item,
          ignoreCase
        )
      ) {
        result = true
      }
    }
    return result
  }
}
