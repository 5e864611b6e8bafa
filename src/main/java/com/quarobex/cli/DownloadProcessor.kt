/*
 * Maps one downloaded file onto the configured download outputs, records each resolved target
 * path, and later reports targets claimed by more than one file. processDownloads is called once
 * per file with a shared DownloadCollector. Once all files are added, warnOverwritten prints a red
 * console block that lists each clashing target with the descriptions of the files mapped to it.
 */
package com.quarobex.cli

import com.quarobex.cli.config.Config
import com.quarobex.cli.config.DownloadOutput
import com.quarobex.cli.models.DownloadFile
import com.quarobex.cli.platform.io.FileHandle
import com.quarobex.cli.transforms.Transformer

object DownloadProcessor {

    fun processDownloads(
        config: Config,
        filteredOutputs: List<DownloadOutput>,
        groups: List<String>,
        context: Map<String, String>,
        output: FileHandle,
        file: DownloadFile,
        collector: DownloadCollector
    ) {
        // Set by a matching output that has stop; later outputs are skipped, but the stopping
        // output still records its own target.
        var stopProcessing = false
        // An output with a blank group applies to every file; otherwise its group must be one of
        // the file's groups.
        filteredOutputs
            .filter { filteredOutput -> filteredOutput.group.isBlank() || filteredOutput.group in groups }
            .forEach { filteredOutput ->
                if (!stopProcessing) {
                    // Built anew for each output from the same transformations and context.
                    val transformer = Transformer(config.transformations, context, "download")
                    if (ConditionEvaluator.evaluate(transformer, filteredOutput.conditions)) {
                        if (filteredOutput.stop) {
                            stopProcessing = true
                        }
                        // A matching output with a blank path can still stop processing without
                        // producing a target.
                        if (filteredOutput.output.isNotBlank()) {
                            var outputPath = transformer.expand(filteredOutput.output)
                            filteredOutput.changeExtension?.let {
                                // Replaces the text after the last dot, e.g. "values/strings.xml"
                                // with "json" gives "values/strings.json"; with no dot at all,
                                // ".json" is appended.
                                outputPath = outputPath.substringBeforeLast(".") + "." + it
                            }

                            collector.add(
                                output.resolve(outputPath).path,
                                file
                            )
                        }
                    }
                }
            }
    }

    class DownloadCollector(private val output: FileHandle) {
        /**
         * Maps each target path to the descriptions of every file sent there, in add order; a list
         * longer than one means an overwrite.
         */
        private val entriesByTarget = mutableMapOf<String, MutableList<String>>()

        fun add(target: String, file: DownloadFile) {
            val description = DescriptionFormatter.describeDownload(file, showLangName = true)
            entriesByTarget.getOrPut(target) { mutableListOf() }
                .add(description)
        }

        fun warnOverwritten() {
            val overwritten = entriesByTarget.filter { it.value.size > 1 }
            // The header prints once and only when some target clashes; the closing rule line
            // depends on the same flag.
            var headerPrinted = false
            overwritten.forEach { (target, descriptions) ->
                if (!headerPrinted) {
                    ConsolePrinter.print(
                        ConsolePrinter.red +
                                "=========== " +
                                ConsolePrinter.bold +
                                "WARNING, FILES OVERWRITTEN" +
                                ConsolePrinter.reset +
                                ConsolePrinter.red +
                                " ============" +
                                ConsolePrinter.reset,
                        "mt"
                    )
                    ConsolePrinter.printRed("You are attempting to store several downloaded files to the same target file.")
                    ConsolePrinter.printRed("This is usually undesired behavior caused by misconfigured download section.")
                    headerPrinted = true
                }

                // Requires targets to begin with this collector's output path, which holds when it
                // is the same root processDownloads resolves against; e.g. root "/out" and
                // "/out/en/a.xml" give "en/a.xml".
                val normalized = target.substring(output.path.length).let { path ->
                    if (path.startsWith("/")) {
                        path.substring(1)
                    } else {
                        path
                    }
                }

                ConsolePrinter.print(
                    ConsolePrinter.red +
                            "Problem detected for " +
                            ConsolePrinter.bold +
                            '`' + normalized + '`' +
                            ConsolePrinter.reset +
                            ConsolePrinter.red +
                            " being target for:" +
                            ConsolePrinter.reset,
                    "mt"
                )
                descriptions.forEach { d -> ConsolePrinter.printRed("  - $d") }
            }
            if (headerPrinted) {
                ConsolePrinter.printRed("===================================================")
            }
        }
    }
}
