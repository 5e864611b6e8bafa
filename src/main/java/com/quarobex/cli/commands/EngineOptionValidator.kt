/*
 * Only a value that is present but blank is refused: the message is printed before UsageException
 * is thrown, and a null value returns with no check.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.UsageException

/** A validator of machine translation engines. */
class EngineOptionValidator : Function2<OptionTransformContext, String?, Unit> {
    override fun invoke(out: OptionTransformContext, value: String?) {
        if (value != null) {
            if (value.isBlank()) {
                out.error("Please provide an engine using --engine")
                throw UsageException()
            }
        }
    }
}
