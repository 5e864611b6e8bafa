/*
 * Turns exceptions raised elsewhere in the CLI into user-facing error messages and a stored
 * process exit code. handleException prints the stack trace when OutputSettings.stackTrace is set,
 * takes the first matching when branch, prints through ConsolePrinter.printError and records that
 * branch's code. exit then ends the process with whatever code was last stored. Until
 * handleException or setNotFoundExitCode runs, the code stays 0.
 */
package com.quarobex.cli

/**
 * Responsible centralized logic for error handling.
 */
object ErrorHandler {

    /**
     * Last write wins: each handled exception or setNotFoundExitCode call overwrites the previous
     * value.
     */
    private var exitCode: Int = 0

    fun setNotFoundExitCode() {
        exitCode = 127
    }

    fun handleException(e: Exception) {
        if (OutputSettings.stackTrace) {
            e.printStackTrace()
        }

        // Branches are tested top to bottom, so if a listed type subclasses one listed later, the
        // earlier branch decides the message and code. Exceptions matching none of them fall to
        // else with code 90.
        when (e) {
            is ConfigException -> {
                // A ConfigException with a null or blank message prints nothing but still sets
                // code 1.
                if (!e.message.isNullOrBlank()) {
                    ConsolePrinter.printError(e.message ?: "Unknown exception. Please contact us via help@support.example.", marginType = "mt")
                }
                exitCode = 1
            }
            is UsageException -> {
                // Usage errors print nothing here and set code 2.
                exitCode = 2
            }
            is UnknownConditionException -> {
                ConsolePrinter.printError("Unknown condition expression `${e.text}`.", marginType = "mt")
                exitCode = 10
            }
            is ExpressionException -> {
                // Two-part output: a header with a top margin, then the detail directly beneath it
                // without a margin.
                ConsolePrinter.printError("The condition evaluation failed for `${e.value}`:", marginType = "mt")
                ConsolePrinter.printError(e.detail)
                exitCode = 11
            }
            is UndefinedVariableException -> {
                ConsolePrinter.printError("The variable `${e.variable}` is not defined.", marginType = "mt")
                exitCode = 20
            }
            is UnknownTransformationException -> {
                ConsolePrinter.printError("Unknown transformation `${e.name}`.", marginType = "mt")
                exitCode = 21
            }
            is TransformException -> {
                ConsolePrinter.printError("The transformation failed for `${e.input}`:", marginType = "mt")
                ConsolePrinter.printError(e.reason)
                exitCode = 22
            }
            is CyclicReferenceException -> {
                ConsolePrinter.printError("Cyclic referencing detected for `${e.variable}`.", marginType = "mt")
                exitCode = 23
            }
            is AutodetectFailedException -> {
                ConsolePrinter.printError("The auto-detection was unable to parse path/file and therefore variable `${e.variable}` is not available.", marginType = "mt")
                exitCode = 24
            }
            is CliException -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 30 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                // The cause line is printed only when the cause has a message, and it sits
                // directly under the main line.
                if (e.cause?.message != null) ConsolePrinter.printError("CAUSE: ${e.cause?.message}")
                exitCode = 30
            }
            is DownloadException -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 40 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                exitCode = 40
            }
            is ParseFailureException -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 50 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                exitCode = 50
            }
            is ServerResponseException -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 60 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                exitCode = 60
            }
            is SchemaException -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 70 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                // The cause is shown only alongside the exception's own message. With a null
                // message, the fallback text is printed alone.
                if (e.message != null && e.cause != null) {
                    ConsolePrinter.printError(e.cause?.message ?: "No more information available.")
                }
                exitCode = 70
            }
            is ValidationException -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 71 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                exitCode = 71
            }
            else -> {
                ConsolePrinter.printError(e.message
                    ?: "Error 90 occurred but more information is not provided. Please contact us at help@support.example.", marginType = "mt")
                exitCode = 90
            }
        }
    }

    /**
     * Terminates the JVM, so call it after handleException for the code to reflect the failure.
     */
    fun exit() {
        kotlin.system.exitProcess(exitCode)
    }
}
