package com.quarobex.cli.commands

import com.quarobex.cli.ContextFunction

/**
 * Returns the stored value wrapped in single quotes.
 */
internal class SingleQuote(private val value: String): ContextFunction {
    /**
     * The argument is ignored. SingleQuote("en") always yields 'en'.
     */
    override fun invoke(value: Any?): String = "'${this.value}'"
}
