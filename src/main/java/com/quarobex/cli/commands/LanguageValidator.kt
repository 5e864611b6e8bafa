package com.quarobex.cli.commands

import com.quarobex.cli.CommandOutput
import com.quarobex.cli.UsageError

/** A validator of languages. */
class LanguageValidator : Function2<CommandOutput, String?, Unit> {
    override fun invoke(out: CommandOutput, value: String?) {
        if (value != null) {
            // Whitespace-only counts as blank. Null, meaning the option was not given, passes.
            if (value.isBlank()) {
                out.error("Please provide a language using --lang")
                throw UsageError()
            }
        }
    }
}
