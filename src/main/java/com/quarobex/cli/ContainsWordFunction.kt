/*
 * Expression function "containsWord": true when the first argument equals some space-separated
 * word of the second, honoring ignoreCase.
 */
package com.quarobex.cli

class ContainsWordFunction : ExpressionFunction() {

  override val name = "containsWord"

  @Throws(ExpressionException::class)
  override fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean {
    if (args.size != 2) {
      throw ExpressionException(name, value, "The expression expects 2 parameters.")
    }
    var result = false
    // Only single spaces separate words, so in "a cat, here" the part "cat," does not equal "cat".
    for (part in args[1].split(" ")) {
      if (
        args[0].equals(
          part,
          ignoreCase
        )
      ) {
        result = true
      }
    }
    return result
  }
}
