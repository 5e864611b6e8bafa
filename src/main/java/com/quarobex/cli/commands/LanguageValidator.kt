/*
 * Fails a --lang value that is empty or only whitespace, reporting an error and then throwing
 * UsageException, while a null value is accepted unchecked.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.UsageException

/** A validator of languages. */
class LanguageValidator : Function2<OptionTransformContext, String?, Unit> {
    override fun invoke(out: OptionTransformContext, value: String?) {
        if (value != null) {
            if (value.isBlank()) {
                out.error("Please provide a language using --lang")
                throw UsageException()
            }
        }
    }
}
