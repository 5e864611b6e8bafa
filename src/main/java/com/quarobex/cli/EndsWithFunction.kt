/*
 * Expression function "endsWith": true when the second argument ends with the first, honoring
 * ignoreCase; [".txt", "a.TXT"] is true only when ignoring case.
 */
package com.quarobex.cli

class EndsWithFunction : ExpressionFunction() {

  override val name = "endsWith"

  @Throws(ExpressionException::class)
  override fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean {
    if (args.size != 2) {
      throw ExpressionException(name, value, "The expression expects 2 parameters.")
    }
    return args[1].endsWith(
      args[0],
      ignoreCase
    )
  }
}
