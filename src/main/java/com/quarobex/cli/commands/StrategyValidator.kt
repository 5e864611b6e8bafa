/*
 * Option validation callback that accepts a null strategy or any of six fixed names and fails the
 * option through the transform context otherwise.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext

/**
 * Rejects values outside the supported strategies.
 */
class StrategyValidator : Function2<OptionTransformContext, String?, Unit> {
    override fun invoke(context: OptionTransformContext, strategy: String?) {
        if (strategy != null) {
            // Exact, case-sensitive match, so Time fails.
            if (!arrayOf("skip", "reference", "time", "time-bidi", "source", "target").contains(strategy)) {
                context.fail("The value must be one of: `skip`, `reference`, `time`, `time-bidi`, `source`, `target`.")
            }
        }
    }
}
