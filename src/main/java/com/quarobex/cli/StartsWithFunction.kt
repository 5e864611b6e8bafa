/*
 * Expression function "startsWith": true when the second argument starts with the first, honoring
 * ignoreCase; exactly two arguments are required.
 */
package com.quarobex.cli

class StartsWithFunction : ExpressionFunction() {

  override val name = "startsWith"

  @Throws(ExpressionException::class)
  override fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean {
    if (args.size != 2) {
      throw ExpressionException(name, value, "The expression expects 2 parameters.")
    }
    return args[1].startsWith(
      args[0],
      ignoreCase
    )
  }
}
