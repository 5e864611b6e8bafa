/*
 * Writes lines to the console, optionally wrapped in ANSI colour and bold escapes, and manages
 * blank-line margins so that back-to-back calls do not stack empty lines. The colour helpers wrap
 * trimmed text in escapes and hand it to print. print handles the "mt", "mb" and "bold" flags and
 * strips every escape when OutputSettings.colorOutput is off. newlinePending is shared state: it
 * is set when a blank line was the last output and cleared by any printed text.
 */
package com.quarobex.cli

object ConsolePrinter {

    /**
     * Evaluated once when the object loads. On Windows, or with _QUAROBEX_QUIET set, every escape
     * below is empty.
     */
    val colorsEnabled = SystemUtil.isNotWindows() && SystemUtil.getEnv("_QUAROBEX_QUIET") == null
    val green = if (colorsEnabled) "\u001B[32m" else ""
    val red = if (colorsEnabled) "\u001B[31m" else ""
    val reset = if (colorsEnabled) "\u001B[0m" else ""
    val bold = if (colorsEnabled) "\u001B[1m" else ""
    val magenta = if (colorsEnabled) "\u001B[35m" else ""
    val yellow = if (colorsEnabled) "\u001B[33m" else ""
    val cyan = if (colorsEnabled) "\u001B[36m" else ""

    /**
     * The colour of the ` - label: value` lines.
     */
    val labelColor get() = magenta
    /**
     * When true, "mt" and separate skip their own blank line, so a bottom margin followed by a top
     * margin yields one empty line, not two.
     */
    private var newlinePending = false

    fun print(o: Any?, vararg marginType: String) {
        if (marginType.contains("mt") && !newlinePending) {
            println("")
        }

        val boldTag = if (marginType.contains("bold")) bold else ""
        // Reset is added only when the bold escape is non-blank, so when colours are disabled no
        // stray reset is appended.
        val resetTag = if (boldTag.isNotBlank()) reset else ""
        val text = "$boldTag${o.toString().trim()}$resetTag".let {
            // This runtime switch also removes escapes already embedded by the helpers:
            // printGreen("ok") with colorOutput false prints plain "ok".
            if (!OutputSettings.colorOutput) {
                it.replace(green, "")
                    .replace(red, "")
                    .replace(reset, "")
                    .replace(bold, "")
                    .replace(magenta, "")
                    .replace(yellow, "")
                    .replace(cyan, "")
            } else {
                it
            }
        }
        println(text)
        newlinePending = false
        if (marginType.contains("mb")) {
            println("")
            newlinePending = true
        }
    }

    fun separate() {
        if (!newlinePending) {
            println("")
        }
        newlinePending = true
    }

    fun printGreen(o: Any?, vararg marginType: String) {
        print("$green${o.toString().trim()}$reset", *marginType)
    }

    fun printBold(o: Any?, vararg marginType: String) {
        print("$bold${o.toString().trim()}$reset", *marginType)
    }

    fun printRed(o: Any?, vararg marginType: String) {
        print("$red${o.toString().trim()}$reset", *marginType)
    }

    fun printYellow(o: Any?, vararg marginType: String) {
        print("$yellow${o.toString().trim()}$reset", *marginType)
    }

    fun printCyanBold(o: Any?, vararg marginType: String) {
        print("$cyan$bold${o.toString().trim()}$reset", *marginType)
    }

    /**
     * With colours disabled, the text goes through printErr untrimmed after an empty line, and the
     * margin flags are ignored. With colours enabled, it goes through print in red bold.
     */
    fun printError(o: Any?, vararg marginType: String) {
        if (colorsEnabled) {
            print("$red$bold${o.toString().trim()}$reset", *marginType)
        } else {
            SystemUtil.printErr("")
            SystemUtil.printErr(o.toString())
        }
    }

    /**
     * A single margin passed by name, as `printError(x, marginType = "mt")`.
     */
    fun printError(o: Any?, marginType: String) = printError(o, *arrayOf(marginType))
}
