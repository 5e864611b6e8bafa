/*
 * Checks a batch item type against BatchCommand.ApproveSubcommand.availableTypes; on a miss it
 * reports the allowed types joined with commas and throws UsageException, while null is not
 * checked.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.UsageException

/** A validator of the type of item, used by batch subcommands. */
class TypeValidator : Function2<OptionTransformContext, String?, Unit> {
    override fun invoke(out: OptionTransformContext, value: String?) {
        if (value != null) {
            if (!BatchCommand.ApproveSubcommand.availableTypes.contains(value)) {
                out.error("Type must be: " + BatchCommand.ApproveSubcommand.availableTypes.joinToString(", "))
                throw UsageException()
            }
        }
    }
}
