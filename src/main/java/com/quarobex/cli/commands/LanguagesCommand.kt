package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.commands.impl.LanguagesCommand as LanguagesImpl

class LanguagesCommand : AbstractBaseCommand(
    showBranch = true,
    name = "languages",
    help = "List languages available on Quarobex along with the status"
) {

    val csv by option("--csv", help = "Output as CSV instead of formatted table.").flag()
    val add by option("-a", "--add", help = "A list of languages to be added to the project separated by comma.", metavar = "LANGS").default("")

    override fun run() {
        super.run()
        // Splits on commas, trims and drops empty items. For example, " en, de,," gives [en, de],
        // and the "" default gives null instead of an empty list.
        val languages = add.split(",").map { it.trim() }.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }
        // CSV mode is keyed on debug in the impl: no progress line, no branch notice, and a
        // header-only result when there are no languages.
        OutputSettings.debug = csv
        LanguagesImpl(finalUrl, config, keyFile, writeKey, readKey, csv, languages, branch).listLanguages()
    }

}
