/*
 * Rejects an app version that is non-blank yet not a non-negative integer, reporting through the
 * option context and aborting with UsageException.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.UsageException

/** A validator of app versions. */
class AppVersionValidator : Function2<OptionTransformContext, String?, Unit> {
    override fun invoke(out: OptionTransformContext, value: String?) {
        if (value != null) {
            // A blank value passes, which fits UploadCommand's empty default; "12" passes, while
            // "-1", "abc" or a number too large for Int fail.
            if (
                value.isNotBlank() && (
                  value.toIntOrNull() == null || value.toInt() < 0)
                ) {
                out.error("Please provide valid app-version. It must be non-negative integer number.")
                throw UsageException()
            }
        }
    }
}
