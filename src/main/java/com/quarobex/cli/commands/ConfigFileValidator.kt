package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.OptionTransformContext
import com.quarobex.cli.UsageException
import com.quarobex.cli.joinPath
import com.quarobex.cli.platform.io.FileHandle

/**
 * A validator of the config file availability. Throws an UsageException when the file doesn't exist and the
 * command requires it.
 */
class ConfigFileValidator(private val checkExists: Boolean, private val command: AbstractBaseCommand)
    : Function2<OptionTransformContext, String?, Unit> {

    override fun invoke(out: OptionTransformContext, value: String?) {
        // An absent option, or a command that doesn't require the file, passes without any check.
        if (value != null && checkExists) {
            // The name is resolved against the command's working directory.
            val configFile = command.workingDirectory joinPath value
            if (!FileHandle(configFile).exists()) {
                out.error("The config file '$value' doesn't exist.")
                throw UsageException()
            }
        }
    }
}
