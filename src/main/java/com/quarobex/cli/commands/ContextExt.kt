package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.ConsolePrinter

/**
 * This context followed by each of its parents, the nearest first.
 */
internal fun Context.selfAndAncestors(): Sequence<Context> = generateSequence(this) { it.parent }

/**
 * Prints a validator's message as an error.
 */
fun OptionTransformContext.error(message: String) = ConsolePrinter.printError(message, "mt")
