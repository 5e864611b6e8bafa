/*
 * Polls the server's result endpoint for an operation until it reports finished and returns the
 * decoded ProgressResult. Each round fetches, checks the status code, decodes, and then returns,
 * throws for an unknown or expired id, or waits about a second. When output is not quiet and
 * colors are enabled, a spinner runs during the waits. The finally block clears the spinner line
 * on every exit, including exceptions.
 */
package com.quarobex.cli

import com.quarobex.cli.models.ProgressResult

internal object OperationPoller {

    private val BRAILLE_FRAMES = arrayOf("⠋", "⠙", "⠹", "⠸", "⠼", "⠴", "⠦", "⠧", "⠇", "⠏")
    private val ASCII_FRAMES = arrayOf("|", "/", "-", "\\")

    suspend fun awaitResult(baseUrl: String, token: String, operationId: String, quiet: Boolean = false): ProgressResult {
        val shouldSpin = !quiet && ConsolePrinter.colorsEnabled
        val frames = if (ConsolePrinter.colorsEnabled) BRAILLE_FRAMES else ASCII_FRAMES
        var frameIndex = 0
        try {
            while (true) {
                val response = HttpTransport.get("$baseUrl/v2/phrases/result/$operationId", token, MapUtils.headers())
                ResponseParser.checkStatus(response.code)
                // The body is asserted non-null, so a response without a body throws
                // NullPointerException.
                val result = JsonSupport.decodeWith(ProgressResult.serializer(), response.body!!)

                when (result.status) {
                    "finished" -> return result
                    "unknown" -> throw ServerResponseException("Operation result not found or expired (id: $operationId)")
                    else -> {
                        // Busy-wait about one second between polls, advancing the spinner every 100 ms
                        val startTime = Clock.now()
                        while (Clock.now() - startTime < 1000) {
                            if (shouldSpin) {
                                print("\r${frames[frameIndex]} Working...")
                                // Wraps around the frame list; e.g. after index 9 of the ten
                                // Braille frames it returns to 0.
                                frameIndex = (frameIndex + 1) % frames.size
                            }
                            val frameStart = Clock.now()
                            while (Clock.now() - frameStart < 100) {}
                        }
                    }
                }
            }
        } finally {
            if (shouldSpin) {
                val maxWidth = frames.maxOf { it.length }
                // The extra 11 columns cover the space and "Working..." after the frame; e.g.
                // one-character frames clear 12 columns before the carriage return moves the
                // cursor back.
                val clearLen = maxWidth + 11
                print("\r" + " ".repeat(clearLen) + "\r")
            }
        }
    }
}
