/*
 * Global mutable output flags; ConsolePrinter and ErrorHandler read colorOutput and stackTrace.
 */
package com.quarobex.cli

object OutputSettings {

    var verbose = false
    var stackTrace = false
    var prefix = ""
    var colorOutput = true
    var debug = false
    var label = ""
    var proxy = ""
    var disableContentLength = false
}
