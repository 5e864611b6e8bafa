/*
 * Runs the download command: it loads the configuration, fetches a packed archive of localized
 * files from the server, unpacks it, and writes each listed file to paths built from the
 * configured output templates. When conversion actions are configured, it then sends one
 * conversion request per action and source file and writes the returned archive's files the same
 * way. For each file, processFiles and processConversion filter out excluded languages and expand
 * the file into alias and expansion languages. buildTemplateParams then turns each file into the
 * map that Transformer expands, and writeOutputs checks conditions and extracts the archive entry
 * selected by appendId. One DownloadCollector is shared by both passes and reports overwritten
 * paths only after both have finished.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.AppScope
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.ByteStore
import com.quarobex.cli.CliException
import com.quarobex.cli.ConditionEvaluator
import com.quarobex.cli.ConfigException
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.DownloadProcessor
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.ServerResponseException
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.LanguageCode
import com.quarobex.cli.LanguageCodes
import com.quarobex.cli.MetadataExporter
import com.quarobex.cli.NameUtils
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.DownloadException
import com.quarobex.cli.joinPath
import com.quarobex.cli.config.Config
import com.quarobex.cli.config.ConversionOutput
import com.quarobex.cli.config.DownloadOutput
import com.quarobex.cli.models.DownloadFile
import com.quarobex.cli.models.DownloadResponse
import com.quarobex.cli.platform.io.FileHandle
import com.quarobex.cli.platform.io.PackedFileReader
import com.quarobex.cli.transforms.Transformer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds the command-line options. groups limits which outputs and actions run, and entries with a
 * blank group always run. quiet hides progress messages but not the final "Done.". dryRun skips
 * writing in writeOutputs and is also passed to the metadata exporters. extraParams are
 * "key:value" strings that feed both Config.load and the template values.
 */
class DownloadCommand(
    private val baseUrl: String,
    private val configFile: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val groups: List<String>,
    private val extraParams: List<String>,
    private val quiet: Boolean,
    private val dryRun: Boolean,
    private val failOnMissingGroup: Boolean,
    private val tag: String,
    private val branch: String?
) {

    /**
     * Returns as soon as the coroutine is launched on AppScope. Every exception thrown inside
     * reaches the outer catch and goes to ErrorHandler, so the caller never sees a failure.
     */
    fun run() {
        AppScope.launch(Dispatchers.Default) {
            try {
                // Extra params as map parameters
                val params = extraParams.map {
                    // Splits at the first colon only: "env:prod:eu" gives "env" to "prod:eu", and
                    // "debug" gives "debug" to "". When a key repeats, toMap keeps the last value.
                    if (it.contains(":")) {
                        it.substringBefore(":") to it.substringAfter(":")
                    } else {
                        it to ""
                    }
                }.toMap()

                // Load configuration
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configFile),
                    keyFile,
                    writeKey,
                    readKey,
                    false,
                    true,
                    true,
                    params
                )

                // The local branch shadows the constructor property. The this@ qualifier reads the
                // command-line value, and the resolved non-null result is what the request headers
                // use.
                val branch = BranchResolver.resolveBranch(config, this@DownloadCommand.branch)

                // Base folder
                val baseFolder = FileHandle(joinPath(OutputSettings.prefix, config.download.basePath))
                // A blank resolved path skips the existence check entirely. A non-blank folder
                // that is missing stops the command before any request is sent.
                if (baseFolder.path.isNotBlank() && !baseFolder.exists()) {
                    throw DownloadException("The base folder for download `${baseFolder.path}` doesn't exist.")
                }

                // This is only a warning check. It fires when none of the requested groups appears
                // among the output groups or conversion action groups, so a partial match passes
                // silently.
                if (groups.isNotEmpty()) {
                    val groupsAll = config.download.outputs.map { it.group } +
                        (config.conversion?.actions?.map { it.group } ?: emptyList())

                    // Unless failOnMissingGroup is set, the command prints the message (when not
                    // quiet) and carries on; every output and action that has a group is then
                    // filtered out later.
                    if (groups.intersect(groupsAll).isEmpty()) {
                        if (failOnMissingGroup) {
                            throw CliException("None of the groups (${groups.joinToString(", ")}) is defined in your configuration file.")
                        } else if (!quiet) {
                            ConsolePrinter.printError("None of the groups (${groups.joinToString(", ")}) is defined in your configuration file.", "mt")
                        }
                    }
                }

                // Send request and download data
                val byteArray = try {
                    if (!quiet) {
                        if (tag.isBlank()) {
                            ConsolePrinter.print("Downloading data...", "mt", "mb")
                        } else {
                            ConsolePrinter.print("Downloading data for `$tag`...", "mt", "mb")
                        }
                    }

                    // Tag and branch headers are added only when non-blank; the same rule is
                    // repeated for each conversion request.
                    val headers = mutableMapOf<String, String>()
                    if (tag.isNotBlank()) {
                        headers["X-Quarobex-Tag"] = tag
                    }
                    if (branch.isNotBlank()) {
                        headers["X-Quarobex-Branch"] = branch
                    }

                    val response = HttpTransport.getWithRedirects("$baseUrl/v2/download", config.readKey, headers)
                    // The return value is discarded, so this call is made only for what it checks
                    // or throws on the response.
                    ResponseParser.parseListResponse(response)

                    if (!quiet) {
                        ConsolePrinter.print("Data downloaded.", "mt", "mb")
                    }
                    // A null raw body or a non-ByteArray value throws here, and the catch below
                    // reports it as the generic connection failure.
                    response.raw!! as ByteArray
                } catch (e: Exception) {
                    // The stack trace is printed before wrapping because the DownloadException
                    // thrown below does not keep the original exception.
                    if (OutputSettings.stackTrace) {
                        e.printStackTrace()
                    }

                    // Config and server errors keep their own message. Any other error, including a
                    // malformed response, becomes the generic connection message.
                    if (e is ConfigException) {
                        throw e
                    } else if (e is ServerResponseException) {
                        throw e
                    } else {
                        throw DownloadException("The connection to the Quarobex servers has failed.")
                    }
                }

                // Container handling and deserialization
                val container = PackedFileReader(ByteStore())
                try {
                    // Any unpack failure becomes one malformed-file message, and the original
                    // exception is not printed.
                    container.unpack(byteArray)
                } catch (e: Exception) {
                    throw DownloadException("Downloaded data cannot be read. The file is malformed.")
                }

                val response: DownloadResponse = try {
                    // Entry 0 of the archive holds the JSON file list. A missing entry trips the
                    // !! and is reported with the same malformed message as a decode error.
                    JsonSupport.decodeWith(DownloadResponse.serializer(), container.readText(0)!!)
                } catch (e: Exception) {
                    throw DownloadException("The configuration file from downloaded data cannot be read. The file is malformed.")
                }

                // Created once and passed to both the download pass and the conversion pass, so
                // that warnOverwritten sees paths written by both.
                val downloadCollector = DownloadProcessor.DownloadCollector(baseFolder)

                // Process download outputs from the configuration file
                processFiles(config, baseFolder, container, response, downloadCollector)

                // Process all conversion outputs from the configuration file
                if (config.conversion != null) {
                    val files = buildConversionMap(config, response)
                    // Numbers conversion sets 1, 2, 3 across all actions in the progress output.
                    // It advances only when messages are printed.
                    var index = 1

                    // Download of converted files
                    files.forEach { (action, downloadFiles) ->
                        val fileGroups = downloadFiles.groupBy { it.quarobexFile }

                        // Sends one request per pair of action and source file. The language ids
                        // of all matched files are joined, so ids 3 and 7 become "3,7".
                        fileGroups.forEach { (quarobexFile, downloadFiles) ->
                            val langIds = downloadFiles.map { it.langQuarobexId }.joinToString(",")
                            if (!quiet) {
                                ConsolePrinter.printYellow("Performing conversion of set ${index++}...", "mt")
                            }

                            // Request header parameters
                            val headers: MutableMap<String, String> = mutableMapOf(
                                "X-Quarobex-Conv-Type" to action.type,
                                "X-Quarobex-Conv-Lang" to langIds,
                                "X-Quarobex-Conv-File" to quarobexFile,
                            )

                            if (tag.isNotBlank()) {
                                headers["X-Quarobex-Tag"] = tag
                            }

                            // Optional parameters for array and plural types
                            action.arrayType?.let { headers["X-Quarobex-Conv-Array"] = it }
                            // Array and plural types are sent whenever set. The force flags are
                            // sent only when true; a false or null value sends no header.
                            action.pluralType?.let { headers["X-Quarobex-Conv-Plural"] = it }
                            if (action.forcePluralType == true) {
                                headers["X-Quarobex-Conv-Force-Plural"] = "true"
                            }
                            if (action.forceArrayType == true) {
                                headers["X-Quarobex-Conv-Force-Array"] = "true"
                            }

                            // Filter flags are sent whenever they are non-null, as "true" or
                            // "false", so an unset flag and an explicit false reach the server
                            // differently.
                            if (action.filterStrings != null) {
                                headers["X-Quarobex-Conv-Filter-Strings"] = if (action.filterStrings!!) "true" else "false"
                            }
                            if (action.filterArrays != null) {
                                headers["X-Quarobex-Conv-Filter-Arrays"] = if (action.filterArrays!!) "true" else "false"
                            }
                            if (action.filterPlurals != null) {
                                headers["X-Quarobex-Conv-Filter-Plurals"] = if (action.filterPlurals!!) "true" else "false"
                            }

                            // Optional format parameters
                            for ((key, value) in action.params) {
                                // Each format parameter becomes its own header: key "indent" with
                                // value "2" is sent as X-Quarobex-Conv-Param-indent: 2.
                                headers["X-Quarobex-Conv-Param-$key"] = value
                            }

                            // Branch
                            if (branch.isNotBlank()) {
                                headers["X-Quarobex-Branch"] = branch
                            }

                            // Send the conversion request
                            val actionJson = Json.encodeToString(ConversionOutput.serializer(), action).toByteArray()
                            // The whole action, serialized as JSON, is the POST body; the headers
                            // repeat its main fields.
                            val resp = HttpTransport.postRawBytes("$baseUrl/v2/conversions/download", config.readKey, actionJson, headers)
                            ResponseParser.parseListResponse(resp)

                            // This cast sits outside the connection-error handling, so a missing
                            // body reaches ErrorHandler as the raw exception rather than a
                            // DownloadException.
                            val byteArray = resp.raw!! as ByteArray
                            // groupBy never produces an empty list, so first() cannot fail. That
                            // first file supplies the non-language fields for every file in the
                            // converted archive.
                            processConversion(config, response, action, action.langAliases, action.langExpansions, baseFolder, byteArray, downloadFiles.first(), downloadCollector)
                        }
                    }
                }

                // Called only after both passes, so overwrites across download outputs and
                // conversions are all reported together.
                downloadCollector.warnOverwritten()

                if (!quiet) {
                    ConsolePrinter.print("---", "mt", "mb")
                }
                // Printed even in quiet mode, unlike every other progress message.
                ConsolePrinter.print("Done.", "mt")
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }

    /**
     * Splits on both slash kinds and rejects any segment that is exactly "..". "res/../x" throws,
     * while "a..b" passes because it is not a whole segment.
     */
    private fun checkPathSegments(value: String) {
        if (value.split('/', '\\').any { it == ".." }) {
            throw DownloadException("Downloaded data contains an invalid path `$value`.")
        }
    }

    /**
     * Every field that can appear in a template is checked for ".." segments first. The method
     * then builds the map of template keys that Transformer expands for one file, and extraParams
     * are appended last.
     */
    private fun buildTemplateParams(downloadFile: DownloadFile, baseLang: String): Map<String, String> {
        // Values from downloaded data must not lead out of the output folders
        (listOf(
            downloadFile.path,
            downloadFile.file,
            downloadFile.module,
            downloadFile.library,
            downloadFile.buildType,
            downloadFile.language,
            downloadFile.region,
            downloadFile.script,
            downloadFile.langName,
            downloadFile.langNameEn
        ) + downloadFile.groups + downloadFile.types + downloadFile.productFlavors).forEach { checkPathSegments(it) }

        val androidFlavoredFolder = NameUtils.buildCamelName(downloadFile.productFlavors, downloadFile.buildType)

        // File name and full paths, trimmed of slashes
        val fileName = downloadFile.file.trim('/')
        // Slashes are trimmed on both sides: path "/values/" with file "strings.xml" gives
        // "values/strings.xml", and an empty path gives "/strings.xml", which trims to
        // "strings.xml".
        val fullPath = "${downloadFile.path.trim('/')}/${fileName}".trim('/')
        // Cuts at the last dot: "a.b.xml" becomes "a.b", and a name with no dot such as "README"
        // is kept whole.
        val fileNameWithoutExt = fileName.substringBeforeLast(".", fileName)
        val fullPathWithoutExt = "${downloadFile.path.trim('/')}/$fileNameWithoutExt".trim('/')

        // "file" is the untrimmed name while "fullPath" uses the trimmed one. "fileExt" is empty
        // when there is no dot. For "productFlavors", each entry drops everything up to its first
        // colon, so "tier:free" becomes "free".
        return mapOf(
            "path" to downloadFile.path.trim('/'),
            "file" to downloadFile.file,
            "fileWithoutExt" to downloadFile.file.substringBeforeLast(".", downloadFile.file),
            "fileExt" to downloadFile.file.substringAfterLast(".", ""),
            "fullPath" to fullPath,
            "fullPathWithoutExt" to fullPathWithoutExt,
            "groups" to downloadFile.groups.joinToString(" "),
            "module" to  downloadFile.module,
            "library" to  downloadFile.library,
            "buildType" to downloadFile.buildType,
            "types" to  downloadFile.types.joinToString(" "),
            "productFlavors" to  downloadFile.productFlavors.joinToString(" ") { it.substringAfter(":") },
            "languageCode" to downloadFile.language,
            "regionCode" to downloadFile.region,
            "scriptCode" to downloadFile.script,
            "langName" to downloadFile.langName,
            "langNameEn" to downloadFile.langNameEn,
            "langRtl" to (if (downloadFile.langRtl) "true" else "false"),
            "langQuarobexId" to downloadFile.langQuarobexId.toString(),
            "sourceLang" to baseLang,
            // values for templates
            "lang" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR"),
            "language" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR"),
            "langIosStrings" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL_RR", "LL-SCRP", "LL-SCRP_RR"),
            "langAndroidResNoScript" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-rRR", "LL", "LL-rRR"),
            "langAndroidRes" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-rRR", "b+LL+SCRP", "b+LL+SCRP+RR"),
            "langAndroidBcp" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "b+LL", "b+LL+RR", "b+LL+SCRP", "b+LL+SCRP+RR"),
            "langLrsUnderscore" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL_RR", "LL_SCRP", "LL_RR_SCRP"),
            "langLsrUnderscore" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL_RR", "LL_SCRP", "LL_SCRP_RR"),
            "langLrsDash" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-RR", "LL-SCRP", "LL-RR-SCRP"),
            "langLsrDash" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR"),
            "iosLprojFolder" to LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR") + ".lproj",
            "androidFlavoredFolder" to androidFlavoredFolder,
        ) + extraParams.map {
            // Extra params as key:value pairs
            if (it.contains(":")) {
                // Map plus lets a later key win, so an extra parameter with the same name as a
                // built-in key, such as "path", replaces the built-in value.
                it.substringBefore(":") to it.substringAfter(":")
            } else {
                it to ""
            }
        }.toMap()
    }

    /**
     * Returns true when the file's language is excluded, in which case the caller skips the file.
     * The exclusion list is checked against two spellings, a dash form and one with region before
     * "#script". With print true, every excluded file is announced; otherwise each language is
     * announced once per set.
     */
    private fun matchesLanguage(
        langsExc: List<String>,
        it: DownloadFile,
        langsExcAnnounced: MutableSet<String>,
        print: Boolean
    ): Boolean {
        // Check excluded languages
        val langWithRegion = LanguageCodes.formatLocaleName(it.language, it.region, it.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")
        val langFullWithAndroidName = LanguageCodes.formatLocaleName(it.language, it.region, it.script, "LL", "LL_RR", "LL#SCRP", "LL_RR#SCRP")

        if (langsExc.contains(langWithRegion) || langsExc.contains(langFullWithAndroidName)) {
            // Print excluded language
            if (!langsExcAnnounced.contains(langWithRegion) || print) {
                if (!quiet) {
                    ConsolePrinter.printYellow("Skipping excluded language `${langWithRegion}`.")
                }
            }
            // Announced
            langsExcAnnounced.add(langWithRegion)
            return true
        }

        return false
    }

    /**
     * The path line is always printed and shows "(empty)" when blank. The other fields are printed
     * only when they are non-blank.
     */
    private fun logFileInfo(prefix: String, downloadFile: DownloadFile) {
        ConsolePrinter.print("-----", "mt", "mb")

        // Output file
        val filenameWithLang =
            "$prefix: ${ConsolePrinter.bold}${ConsolePrinter.magenta}${downloadFile.file}${ConsolePrinter.reset}" +
                " [${LanguageCodes.formatLocaleName(downloadFile.language, downloadFile.region, downloadFile.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")}]"
        ConsolePrinter.print(filenameWithLang)

        logParam("path", downloadFile.path, true)
        logParam("type", downloadFile.types.joinToString(" "))
        logParam("module", downloadFile.module)
        logParam("library", downloadFile.library)
        logParam("build type", downloadFile.buildType)
        logParam("product flavors", downloadFile.productFlavors.joinToString(" "))
        logParam("groups", downloadFile.groups.joinToString(" "))
        ConsolePrinter.separate()
    }

    private fun logParam(name: String, value: String, print: Boolean = false) {
        if (print || value.isNotBlank()) {
            ConsolePrinter.print(" - ${ConsolePrinter.labelColor}$name:${ConsolePrinter.reset} ${ if (value.isBlank()) "(empty)" else value}")
        }
    }

    /**
     * Walks the outputs in order for one file. When a passing output has stop set, it is still
     * written, but every later output for this file is skipped without any message. Each output
     * gets a fresh Transformer built over the same template data.
     */
    private fun writeOutputs(config: Config, basePath: FileHandle, fileData: PackedFileReader, appendId: Int, templateData: Map<String, String>, outputs: List<DownloadOutput>) {
        var outputStop = false
        outputs
            .filter { it.group.isBlank() || it.group in groups } // Filter outputs which aren't supposed to be used
            .forEach {
                if (!outputStop) {
                    // Construct the transformer and evaluate conditions for current output
                    val transformer = Transformer(config.transformations, templateData, "download")

                    // Evaluate conditions and output any valid files accordingly
                    if (ConditionEvaluator.evaluate(transformer, it.conditions)) {
                        // Propagate stop in the group
                        if (it.stop) {
                            outputStop = true
                        }

                        if (it.output.isNotBlank()) {
                            // Transform output path
                            val outputPath = transformer.expand(it.output)
                            // "values/strings.xml" with changeExtension "json" becomes
                            // "values/strings.json". A path with no dot keeps its whole text, so
                            // "README" becomes "README.json".
                            val finalPathStr = if (it.changeExtension != null) {
                                "${outputPath.substringBeforeLast(".")}.${it.changeExtension}"
                            } else {
                                outputPath
                            }
                            val filenameExport = basePath.resolve(finalPathStr)

                            if (!quiet) {
                                ConsolePrinter.printGreen("Writing file ${filenameExport.path}...")
                            }

                            // Write out file
                            if (!dryRun) {
                                // Parent folders are created first so that extracting entry
                                // appendId from the archive can write into new directories.
                                val folderExport = FileHandle(filenameExport.parentPath)
                                folderExport.mkdirs()
                                fileData.extractTo(appendId, filenameExport)
                            }
                        }
                    } else {
                        if (!quiet) {
                            ConsolePrinter.printYellow("Skipping file ${transformer.expand(it.output)}; conditions not valid...")
                        }
                    }
                }
            }
    }

    /**
     * Returns one file per language in the set built from the alias (or the original code) plus
     * any expansions. For example, expansions {"en": ["en-GB", "en-AU"]} give the unchanged en
     * file plus two copies. An alias that renames the original yields only a copy, unless the
     * expansions list the original again.
     */
    private fun expandLanguageFiles(
        langAliases: Map<String, String>,
        langExpansions: Map<String, List<String>>,
        originalFile: DownloadFile
    ): List<DownloadFile> {
        val origLangCode = LanguageCodes.formatLocaleName(originalFile.language, originalFile.region, originalFile.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")
        val parsedOrigLang = parseLanguage(origLangCode)
        val aliasCode = langAliases[origLangCode] ?: origLangCode
        // The insertion-ordered set drops duplicates by parsed code, so an expansion equal to the
        // alias produces no second file.
        val allLangCodes = mutableSetOf(parseLanguage(aliasCode))
        langExpansions[origLangCode]?.forEach { allLangCodes.add(parseLanguage(it)) }

        return allLangCodes.map { langCode ->
            if (langCode != parsedOrigLang) {
                // Copies for other languages lose names and plural data, and get Quarobex id -1.
                // Only the unchanged original keeps them.
                originalFile.copy(
                    language = langCode.language,
                    region = langCode.region,
                    script = langCode.script,
                    langName = "",
                    langNameEn = "",
                    langQuarobexId = -1,
                    langPluralJs = null
                )
            } else {
                originalFile
            }
        }
    }

    /**
     * Wraps any parse error in a DownloadException that names the offending code, and the whole
     * command stops.
     */
    private fun parseLanguage(code: String): LanguageCode {
        return try {
            LanguageCodes.parseLanguageCode(code)
        } catch (e: Exception) {
            throw DownloadException("Invalid language code `$code`.")
        }
    }

    private fun processFiles(
        config: Config,
        basePath: FileHandle,
        fileData: PackedFileReader,
        response: DownloadResponse,
        downloadCollector: DownloadProcessor.DownloadCollector
    ) {
        val downloadSection = config.download
        var langsExcAnnounced = mutableSetOf<String>()

        // JSON export path
        if (downloadSection.metadataFileJson.isNotBlank()) {
            // Each metadata file is exported before the per-file loop, only when its path is
            // configured, and it receives dryRun itself.
            MetadataExporter.exportJson(baseUrl, basePath, config, quiet, response, downloadSection.langAliases, downloadSection.langExpansions, dryRun)
        }

        // JS export path
        if (downloadSection.metadataFileJs.isNotBlank()) {
            MetadataExporter.exportJs(baseUrl, basePath, config, quiet, response, downloadSection.langAliases, downloadSection.langExpansions, dryRun)
        }

        // TS export path
        if (downloadSection.metadataFileTs.isNotBlank()) {
            MetadataExporter.exportTs(baseUrl, basePath, config, quiet, response, downloadSection.langAliases, downloadSection.langExpansions, dryRun)
        }

        response.files.forEach {
            if (!quiet) {
                logFileInfo("File", it)
            }

            if (!matchesLanguage(downloadSection.excludedLangs, it, langsExcAnnounced, true)) {
                val langCode = LanguageCodes.formatLocaleName(it.language, it.region, it.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")
                // The source language is compared in its dash form against response.baseLang
                // before any alias is applied, so an aliased base language is still skipped whole.
                if (!downloadSection.includeSourceLang && langCode == response.baseLang) {
                    if (!quiet) {
                        ConsolePrinter.printYellow("Skipping the source language `$langCode`. It's not included by option `download.includeSourceLang`.")
                    }
                    // Acts as continue: it skips only this file.
                    return@forEach
                }

                // Expand languages defined in the configuration file
                val expandedFiles = expandLanguageFiles(downloadSection.langAliases, downloadSection.langExpansions, it)

                // Process each expanded file individually
                expandedFiles.forEach { file ->
                    val templateData = buildTemplateParams(file, response.baseLang)

                    // Both calls get the same outputs, template data and file. writeOutputs does
                    // the condition checks and the extraction from the main archive.
                    DownloadProcessor.processDownloads(config, downloadSection.outputs, groups, templateData, basePath, file, downloadCollector)
                    writeOutputs(config, basePath, fileData, file.appendId, templateData, downloadSection.outputs)
                }
            }
        }
    }

    /**
     * Maps each conversion action to the source files whose template data pass its conditions. The
     * insertion-ordered map keeps actions in the order they first matched, and the stop flag
     * resets for each file.
     */
    private fun buildConversionMap(config: Config, response: DownloadResponse): Map<ConversionOutput, List<DownloadFile>> {
        val convSection = config.conversion
        if (convSection == null) {
            return emptyMap()
        }

        if (!quiet) {
            ConsolePrinter.print("-----", "mt", "mb")
            ConsolePrinter.print("Performing file format conversions...", "mt", "mb")
        }

        val langsExcAnnounced = mutableSetOf<String>()
        val files = mutableMapOf<ConversionOutput, MutableList<DownloadFile>>()

        response.files.forEach {
            // Passes print false with a fresh set, so each excluded language is announced once in
            // this pass even if it was already announced during downloads.
            if (!matchesLanguage(convSection.excludedLangs, it, langsExcAnnounced, false)) {
                val templateData = buildTemplateParams(it, response.baseLang)

                // Process actions
                var actionStop = false
                convSection.actions
                    .filter { action -> action.group.isBlank() || action.group in groups } // Filter out actions that poses the wrong group
                    .forEach { action ->
                        if (!actionStop) {
                            // Construct the transformer and evaluate conditions for current action
                            val transformer = Transformer(config.transformations, templateData, "download")

                            // Conditions must hold unless the language code is "xx"
                            if (ConditionEvaluator.evaluate(transformer, action.conditions) ||
                                templateData["languageCode"] == "xx"
                            ) {
                                // Propagate stop in the group
                                if (action.stop) {
                                    // The stop flag is honoured even when the "xx" bypass let the
                                    // action through.
                                    actionStop = true
                                }

                                if (action.output.isNotBlank()) {
                                    // Actions with a blank output are evaluated for stop but
                                    // collect no files.
                                    files.getOrPut(action) { mutableListOf() }.add(it)
                                }
                            }
                        }
                    }
            }
        }

        return files
    }

    /**
     * Unpacks one converted archive and reads its own file list from entry 0. Each listed file is
     * merged into originalFile, then expanded into languages and written through a one-item output
     * list, so conversions share the download path logic.
     */
    private fun processConversion(
        config: Config,
        response: DownloadResponse,
        downloadOutput: ConversionOutput,
        langAliases: Map<String, String>,
        langExpansions: Map<String, List<String>>,
        basePath: FileHandle,
        fileData: ByteArray,
        originalFile: DownloadFile,
        downloadCollector: DownloadProcessor.DownloadCollector
    ) {
        // Create mutable file container
        val container = PackedFileReader(ByteStore())

        try {
            // Unpack data and read response config file
            container.unpack(fileData)
        } catch (e: Exception) {
            throw DownloadException("Downloaded data cannot be read. The file is malformed.")
        }

        val convertedResponse = try {
            JsonSupport.decodeWith(DownloadResponse.serializer(), container.readText(0)!!)
        } catch (e: Exception) {
            throw DownloadException("The configuration file from downloaded data cannot be read. The file is malformed.")
        }

        // Process files for template data
        convertedResponse.files.forEach {
            // Language data, types and appendId come from the converted entry. Path, file, module,
            // library, build type, groups and flavors stay those of the original source file.
            val updatedFile = originalFile.copy(
                appendId = it.appendId,
                types = it.types,
                language = it.language,
                region = it.region,
                script = it.script,
                langName = it.langName,
                langNameEn = it.langNameEn,
                langRtl = it.langRtl,
                langQuarobexId = it.langQuarobexId,
                langPluralJs = it.langPluralJs
            )

            if (!quiet) {
                logFileInfo("Converted file", updatedFile)
            }

            // Expand languages defined in the configuration file
            val expandedFiles = expandLanguageFiles(langAliases, langExpansions, updatedFile)

            // Process each expanded file individually
            expandedFiles.forEach { file ->
                val templateData = buildTemplateParams(file, response.baseLang)

                // The action's shared fields are wrapped as a single DownloadOutput. The action
                // already passed the group filter, so writeOutputs' group check lets it through
                // again.
                val singleton = listOf(DownloadOutput(
                    group = downloadOutput.group,
                    conditions = downloadOutput.conditions,
                    stop = downloadOutput.stop,
                    output = downloadOutput.output,
                    changeExtension = downloadOutput.changeExtension
                ))

                // Output path transformation
                DownloadProcessor.processDownloads(config, singleton, groups, templateData, basePath, file, downloadCollector)
                // Extracts from the conversion container, not the main archive, because appendId
                // here refers to entries in the converted archive.
                writeOutputs(config, basePath, container, file.appendId, templateData, singleton)
            }
        }
    }
}
