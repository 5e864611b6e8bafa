/*
 * Accepts a merge mode only if it exactly equals none, missing, update or overwrite, so variants
 * such as "Update" or " none" fail with an error and UsageException, while null passes.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.UsageException

/** A validator of the merge mode value. */
class MergeModeValidator : Function2<OptionTransformContext, String?, Unit> {
    override fun invoke(out: OptionTransformContext, value: String?) {
        if (value != null) {
            if (!arrayOf("none", "missing", "update", "overwrite").contains(value)) {
                out.error("Please provide valid merge mode!")
                throw UsageException()
            }
        }
    }
}
