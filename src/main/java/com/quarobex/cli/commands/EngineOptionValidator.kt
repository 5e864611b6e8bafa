package com.quarobex.cli.commands

import com.quarobex.cli.CommandOutput
import com.quarobex.cli.UsageError

/** A validator of machine translation engines. */
class EngineOptionValidator : Function2<CommandOutput, String?, Unit> {
    override fun invoke(out: CommandOutput, value: String?) {
        if (value != null) {
            if (value.isBlank()) {
                out.error("Please provide an engine using --engine")
                throw UsageError()
            }
        }
    }
}
