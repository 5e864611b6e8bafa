/*
 * Deletes every occurrence of one literal argument from the input, and rejects calls that do not
 * supply exactly one non-empty argument.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class RemoveTransform : Transform() {
    override val operationName = "remove"

    @Throws(TransformException::class)
    override fun apply(s: String, args: List<String>, operationInput: String): String {
        if (args.size != 1 || args[0].isEmpty()) {
            throw TransformException(operationName, operationInput, "The operation expects one parameter that cannot be empty.")
        }

        // Matching is literal and case-sensitive, not a regular expression.
        return s.replace(args[0], "")
    }
}
