/*
 * Prints the text in bold, prefixed by the first parameter if there is one, and returns the text
 * unchanged so later steps still see it.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class PrintTransform : Transform() {
    override val name: String get() = "print"
    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.isEmpty()) {
            ConsolePrinter.printBold(text, "mt")
        } else {
            ConsolePrinter.printBold("${params[0]}$text", "mt")
        }
        return text
    }
}
