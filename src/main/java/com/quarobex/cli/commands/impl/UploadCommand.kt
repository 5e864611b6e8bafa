/*
 * Runs the upload command on a background coroutine: it loads the configuration, matches files
 * from the configured inputs and groups, turns each match into an upload descriptor, has the
 * server verify the batch, and posts one binary payload. execute fixes the order: Config.load,
 * branch resolution, folder and group checks, matchInputFiles, resolveAppVersion, prepareFiles,
 * verify, validateResponse, createUploadPayload, then upload. Descriptors are numbered with a
 * running appendId, and createUploadPayload writes each file body under the same id, so the two
 * must stay in step. Every failure raised inside the coroutine ends in
 * ErrorHandler.handleException rather than reaching the caller.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.AutodetectFailedException
import com.quarobex.cli.CliException
import com.quarobex.cli.ConditionEvaluator
import com.quarobex.cli.ConfigException
import com.quarobex.cli.CyclicReferenceException
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.ServerResponseException
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.LanguageCodes
import com.quarobex.cli.LocaleQualifiers
import com.quarobex.cli.NoFilesFoundException
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.UndefinedVariableException
import com.quarobex.cli.ResourcePathParser
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.UploadValidator
import com.quarobex.cli.UrlUtils
import com.quarobex.cli.ValidationException
import com.quarobex.cli.UnknownTransformationException
import com.quarobex.cli.TransformException
import com.quarobex.cli.config.Config
import com.quarobex.cli.config.UploadInput
import com.quarobex.cli.joinPath
import com.quarobex.cli.normalizePath
import com.quarobex.cli.globToRegex
import com.quarobex.cli.models.DownloadResponse
import com.quarobex.cli.models.FoundFile
import com.quarobex.cli.models.OutputFile
import com.quarobex.cli.models.UploadFile
import com.quarobex.cli.models.UploadRequest
import com.quarobex.cli.platform.io.FileHandle
import com.quarobex.cli.platform.io.TmpFileWriter
import com.quarobex.cli.transforms.Transformer
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Collects, verifies and uploads the configured source files to Quarobex.
 */
class UploadCommand(
    private val baseUrl: String,
    private val rootPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val appVersionArg: String?,
    private val groups: List<String>,
    private val extraOptions: List<String>,
    private val quiet: Boolean,
    private val dryRun: Boolean,
    private val force: Boolean,
    private val asyncUpload: Boolean,
    private val strictGroups: Boolean,
    private val projectKey: String,
    private val branch: String?,
    private val ignoreSizeLimit: Boolean?,
) {

    companion object {
        /**
         * Sentinel used when ResourcePathParser cannot resolve a file; prepareFiles compares
         * fields against it to set autodetectSuccess to "false" and to fall back to the plain file
         * name.
         */
        private const val autodetectFailed = ":autodetect-failed"
        /**
         * A lang that expands to exactly this string, compared case-sensitively, is rejected in
         * prepareFiles.
         */
        private const val UNKNOWN_LANG_NAME = "unknown"

        /**
         * A null value is expanded as "". AutodetectFailedException and the other listed types pass through
         * unchanged. TransformException is turned into a CliException that names the property.
         */
        private fun applyTransform(transformer: Transformer, property: String, value: String?): String {
            return try {
                transformer.expand(value ?: "")
            } catch (e: Exception) {
                // AutodetectFailedException has to pass through unchanged, because prepareFiles
                // catches exactly that type to decide whether to skip the file when
                // skipOnAutodetectFailure is set; wrapping it would turn every autodetect failure
                // into a hard error.
                throw when (e) {
                    is AutodetectFailedException, is UndefinedVariableException, is UnknownTransformationException, is CyclicReferenceException -> e
                    is TransformException -> CliException(
                        """
                            Error occurred while processing `${property}`:                            
                            Operation `${e.operation}` failed with `${e.reason}` for command line: `${e.input}`
                            """.trimIndent()
                    )
                    else -> CliException("Error occurred while processing `${property}`.")
                }
            }
        }

        /**
         * Null or blank values are dropped, and the ", " separator is added only once the builder
         * already holds text. Example: path "a", lang "" and file "b" produce "path: a, file: b",
         * with colour codes around each name.
         */
        private fun StringBuilder.appendParam(name: String, value: String?) {
            if (!value.isNullOrBlank()) {
                if (isNotBlank()) append(", ")
                append("${ConsolePrinter.magenta}${name}: ${ConsolePrinter.reset}")
                append(value)
            }
        }
    }

    /**
     * Recursively collects files matching the glob pattern (which contains wildcards).
     */
    private fun collectFiles(
        dir: FileHandle,
        baseLength: Int,
        includeRegex: Regex,
        input: UploadInput,
        found: MutableList<FoundFile>,
        excludes: List<Regex>,
        depth: Int,
    ) {
        // A null listing ends the walk for this directory without an error.
        val entries = dir.list() ?: return
        for (entry in entries) {
            if (entry.isDirectory()) {
                collectFiles(entry, baseLength, includeRegex, input, found, excludes, depth + 1)
            } else if (entry.isFile()) {
                // baseLength is the length of the upload folder, not of the directory being
                // walked, so the path is relative to the upload folder like the pattern. Example:
                // folder "res" and file "res/values/strings.xml" give "/values/strings.xml", then
                // "values/strings.xml" after the trim.
                val relative = entry.path.substring(baseLength).trim('/')
                // A file is kept only when the include regex matches and no exclude regex matches
                // the same relative path.
                if (includeRegex.matches(relative) && excludes.none { it.matches(relative) }) {
                    found.add(FoundFile(entry, input))
                }
            }
        }
    }

    /**
     * Prints the upload parameters and builds the upload file descriptors for the found files.
     */
    private fun prepareFiles(
        config: Config,
        folder: FileHandle,
        appVersion: Int,
        found: List<FoundFile>,
    ): List<OutputFile> {
        if (!quiet) {
            // Traced: deprecateMissing false with a blank deprecate gives "none". Otherwise
            // deprecate "none" gives "none", "file" gives "file", and any other value, including a
            // blank one when deprecateMissing is true, gives "project".
            val deprecateMode = if (!config.upload.deprecateMissing && config.upload.deprecate.isBlank()) {
                "none"
            } else {
                if (config.upload.deprecate != "none") {
                    if (config.upload.deprecate == "file") "file" else "project"
                } else "none"
            }

            // An empty list prints "false", any entry equal to "all" in any case prints "all
            // languages", and anything else prints the list joined with commas.
            val noSourceChangedLangs = if (config.upload.noSourceChangedLangs.isEmpty()) {
                "false"
            } else if (config.upload.noSourceChangedLangs.any { it.equals("all", ignoreCase = true) }) {
                "all languages"
            } else {
                config.upload.noSourceChangedLangs.joinToString(", ")
            }

            ConsolePrinter.printYellow("Parameters:", "mt")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}deprecate missing:${ConsolePrinter.reset} $deprecateMode")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}import as new:${ConsolePrinter.reset} ${config.upload.importAsNew}")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}force current:${ConsolePrinter.reset} ${config.upload.forceCurrent}")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}force source:${ConsolePrinter.reset} ${config.upload.forceSource}")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}no source changed:${ConsolePrinter.reset} $noSourceChangedLangs")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}filter source:${ConsolePrinter.reset} ${config.upload.filterSource}")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}app version:${ConsolePrinter.reset} $appVersion")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}groups:${ConsolePrinter.reset} ${if (groups.isEmpty()) "(default only)" else groups.joinToString(" ")}")
            ConsolePrinter.print("  - ${ConsolePrinter.magenta}folder:${ConsolePrinter.reset} ${folder.path}")

            ConsolePrinter.print("Processing files...", "mt", "mb")
        }

        // Runs after the parameter block, so the parameters are still shown. NoFilesFoundException
        // is thrown even in quiet mode.
        if (found.isEmpty()) {
            if (!quiet) ConsolePrinter.printRed("No files found.", "mt", "mb")
            throw NoFilesFoundException()
        }

        // outputFiles holds the accepted descriptors, and files records every path seen so
        // duplicates can be caught. appendId starts at 1 and grows only after a file is accepted,
        // so skipped files use no id.
        val outputFiles = ArrayList<OutputFile>()
        val files = ArrayList<String>()
        var appendId = 1

        for (file in found) {
            if (!quiet) ConsolePrinter.print(ConsolePrinter.cyan + (file.file.path.substring(folder.path.length)).trim('/') + ConsolePrinter.reset, "mt")
            // When resolution returns null, a LocaleQualifiers built from the sentinel and empty
            // strings takes its place, so the sentinel comparisons below detect the failure.
            var autodetect = ResourcePathParser.resolve(file.file.parentPath, file.file.name)
            if (autodetect == null) {
                autodetect = LocaleQualifiers(
                    autodetectFailed,
                    "",
                    "",
                    autodetectFailed,
                    autodetectFailed,
                    false
                )
            }
            val data = file.data

            // Built-in variables for the Transformer. They are joined with extraOptions by map
            // plus, so a command-line key such as "file:x" replaces the built-in "file". Each
            // option is split at its first colon ("a:b:c" gives "a" to "b:c"), and an option with
            // no colon maps to "". When an option key repeats, associate keeps the last one.
            val transformValues = mapOf(
                "file" to file.file.name.normalizePath(),
                "path" to file.file.parentPath.normalizePath(),
                "fullPath" to file.file.path.normalizePath(),
                "autodetectSuccess" to (if (autodetect.path == autodetectFailed) "false" else "true"),
                "autodetectPath" to autodetect.path.normalizePath(),
                "autodetectFile" to autodetect.alternatePath.normalizePath(),
                "autodetectFileWithFallback" to if (autodetect.alternatePath != autodetectFailed) {
                    autodetect.alternatePath.normalizePath()
                } else {
                    file.file.name.normalizePath()
                },
                "autodetectLang" to LanguageCodes.formatLocaleName(
                    autodetect.locale,
                    autodetect.region,
                    autodetect.script,
                    "LL",
                    "LL-RR",
                    "LL-SCRP",
                    "LL-SCRP-RR"
                ),
            ) + extraOptions
                .associate {
                    if (it.contains(":")) it.substringBefore(":") to it.substringAfter(":")
                    else it to ""
                }

            // A new Transformer is created for each file, because the variable map differs per
            // file.
            val transformer = Transformer(config.transformations, transformValues, "upload")

            // Conditions are checked outside the try below, so an AutodetectFailedException raised
            // here is not handled by the skip logic. A skipped file gets no appendId and is not
            // recorded for duplicate detection.
            if (!ConditionEvaluator.evaluate(transformer, data.conditions)) {
                if (!quiet) ConsolePrinter.printYellow("Skipping; conditions are not satisfied.", "mb")
                continue
            }

            try {
                // A missing type or feature list falls back to the configuration defaults, and
                // blank feature entries are removed.
                val type = data.type ?: config.upload.defaultType
                val features = (data.features ?: config.upload.defaultFeatures).filter { it.trim().isNotEmpty() }

                // Each property is expanded through applyTransform, where a missing value becomes
                // "". Failures surface as the exception types handled there.
                val lang = applyTransform(transformer, "lang", data.lang)
                val buildType = applyTransform(transformer, "buildType", data.buildType)
                val productFlavors = applyTransform(transformer, "productFlavors", data.productFlavors)
                val module = applyTransform(transformer, "module", data.module)
                val library = applyTransform(transformer, "library", data.library)
                // The path and file are normalized before expansion and again whenever they are
                // printed or stored.
                val path = applyTransform(transformer, "path", data.path.normalizePath())
                val fileName = applyTransform(transformer, "file", data.file.normalizePath())

                if (!quiet) {
                    val output = buildString {
                        appendParam("path", path.normalizePath())
                        appendParam("file", fileName.normalizePath())
                        appendParam("lang", lang)
                        appendParam("module", module)
                        appendParam("library", library)
                        appendParam("buildType", buildType)
                        appendParam("productFlavors", productFlavors)
                        appendParam("group", data.group)
                        appendParam("type", type)
                        val remap = data.remap
                        if (remap != null) {
                            appendParam("remap.type", remap.type)
                            // Null remap fields are passed as "", which appendParam then leaves
                            // out.
                            appendParam("remap.nest", remap.nest ?: "")
                            appendParam("remap.flatten", remap.flatten ?: "")
                            appendParam("remap.plural", remap.plural ?: "")
                            appendParam("remap.array", remap.array ?: "")
                        }
                        appendParam("features", features.joinToString(" "))
                    }

                    ConsolePrinter.print("($output)", "mb")
                }

                // The same path reached through several inputs or groups is an error unless force
                // is set. With force, the file is added again under a new appendId.
                if (files.contains(file.file.path) && !force) {
                    throw CliException("File `${file.file.path}` is contained multiple times! Probably, it's contained in more groups.")
                }
                files.add(file.file.path)

                // A lang that was missing in the input data expands to "" and is rejected here.
                if (lang.isNullOrBlank()) {
                    throw CliException("The lang property cannot be empty.")
                }
                if (type.isBlank()) {
                    throw CliException("The type property cannot be empty - please define type for the file.")
                }
                if (lang == UNKNOWN_LANG_NAME) {
                    throw CliException("The lang property cannot be `${UNKNOWN_LANG_NAME}`.")
                }

                // appendId is stored in the descriptor and later used as the key under which
                // createUploadPayload writes the file body.
                val dataJson = UploadFile(
                    appendId,
                    type,
                    features,
                    lang,
                    data.group,
                    buildType,
                    productFlavors,
                    module,
                    library,
                    path.normalizePath(),
                    fileName.normalizePath(),
                    data.remap,
                )

                outputFiles.add(OutputFile(file.file, dataJson))
                appendId += 1
            } catch (e: AutodetectFailedException) {
                if (config.upload.skipOnAutodetectFailure) {
                    if (!quiet) ConsolePrinter.printYellow("Skipping; the auto-detection has failed.", "mb")
                    continue
                }
                throw e
            }
        }
        return outputFiles
    }

    /**
     * Puts the value into the map only when it is not blank.
     */
    private fun putIfNotBlank(map: MutableMap<String, String>, key: String, value: String?) {
        if (!value.isNullOrBlank()) map[key] = value
    }

    /**
     * Verifies the prepared upload with the Quarobex servers and downloads the project data.
     */
    private suspend fun verify(config: Config, branch: String?, list: List<OutputFile>): DownloadResponse {
        // Insertion-ordered sets drop duplicates but keep first-seen order. Example: files in en,
        // de, en give the header value "en^de".
        val langs = LinkedHashSet<String>()
        val types = LinkedHashSet<String>()
        val features = LinkedHashMap<String, LinkedHashSet<String>>()
        for (file in list) {
            langs.add(file.data.lang)
            // A null type adds "". Because putIfNotBlank drops blank values, the header is omitted
            // only when the joined result is blank.
            types.add(file.data.type ?: "")
            // Features are grouped by type and collected only for files with a non-null type.
            val type = file.data.type
            if (type != null) {
                file.data.features?.forEach { feature ->
                    if (feature.isNotBlank()) {
                        features.getOrPut(type) { LinkedHashSet() }.add(feature)
                    }
                }
            }
        }

        if (!quiet) {
            ConsolePrinter.print("Verifying...", "mt", "mb")
        }

        try {
            val verifyHeaders = mutableMapOf<String, String>()
            putIfNotBlank(verifyHeaders, "X-Quarobex-Branch", branch)
            putIfNotBlank(verifyHeaders, "X-Quarobex-Langs", langs.joinToString("^"))
            putIfNotBlank(verifyHeaders, "X-Quarobex-Types", types.joinToString("^"))
            // One header per type, named X-Quarobex-Features-<type>. Blank feature lists send no
            // header.
            features.forEach { entry ->
                putIfNotBlank(verifyHeaders, "X-Quarobex-Features-${entry.key}", entry.value.joinToString("^"))
            }
            // The call returns a pair, body first and status second. After the status check, any
            // body other than null or "OK" is treated as the server's explanation of a failed
            // verification.
            val verifyResponse = HttpTransport.get("$baseUrl/v2/verify", config.readKey, verifyHeaders)
            ResponseParser.checkStatus(verifyResponse.second)
            val response = verifyResponse.first
            if (response != null && response != "OK") {
                throw ServerResponseException("Pre-upload verification failed:\n${response}")
            }
            val downloadHeaders = mutableMapOf<String, String>()
            putIfNotBlank(downloadHeaders, "X-Quarobex-Branch", branch)
            // The project download sends only the branch header, without the language and type
            // lists.
            val projectResponse = HttpTransport.get("$baseUrl/v2/project", config.readKey, downloadHeaders)
            ResponseParser.parseMessageResponse(projectResponse)
            val downloadResponse = projectResponse.first
            if (downloadResponse != null) {
                // A decoding failure is wrapped so the user sees a CLI message instead of a
                // serialization error.
                val downData = try {
                    JsonSupport.decodeWith(DownloadResponse.serializer(), downloadResponse)
                } catch (e: Exception) {
                    throw CliException("Validation data downloaded from the Quarobex servers are invalid.", e)
                }
                // A blank projectKey skips the check. Otherwise the key must equal either the
                // project ID or the last segment of projectUrl. Example: ".../apps/my-app" accepts
                // "my-app".
                if (projectKey.isNotBlank()) {
                    val projectById = projectKey == downData.projectId
                    val projectByName = projectKey == downData.projectUrl.substringAfterLast("/")
                    if (!projectById && !projectByName) {
                        throw CliException("Provided write and read keys don't match the given project slug `${downData.projectUrl.substringAfterLast("/")}` nor ID `${downData.projectId}`.")
                    }
                }
                return downData
            } else {
                throw CliException("Validation data downloaded from the Quarobex servers are invalid.")
            }
        } catch (e: Exception) {
            if (OutputSettings.stackTrace) e.printStackTrace()
            throw when (e) {
                is ConfigException -> e
                is ServerResponseException -> e
                is CliException -> e
                else -> CliException("The connection to the Quarobex servers has failed.", e)
            }
        }
    }

    private suspend fun upload(config: Config, branch: String?, writer: TmpFileWriter) {
        // A dry run skips the upload call, but the writer is still closed below.
        if (!dryRun) {
            try {
                if (!quiet) {
                    val size = writer.toBytes().size
                    // Integer division in kilobytes. Example: 3500 bytes prints "3 kB", and 900
                    // bytes prints "900 B".
                    val strSize = if (size >= 1024) {
                        "${size / 1024} kB"
                    } else {
                        "$size B"
                    }
                    val branchName = if (!branch.isNullOrBlank()) " to branch `$branch`" else ""
                    ConsolePrinter.print("Uploading $strSize$branchName...", "mt", "mb")
                }

                val headers = mutableMapOf<String, String>()
                putIfNotBlank(headers, "X-Quarobex-Branch", branch)
                // Synchronous uploads add query parameters to the request. Asynchronous ones post
                // to the bare "/v2" endpoint.
                val postfix = if (!asyncUpload) {
                    "?waitForImport=true&features=%7Cresult%7C"
                } else {
                    ""
                }
                val apiResponse = HttpTransport.postBytes(
                    "$baseUrl/v2$postfix",
                    config.writeKey,
                    writer.toBytes(),
                    headers,
                )
                // As used below, part 0 is the app path used to build the link, part 1 is either
                // an import error or a "RESULT:" line, and part 2 is an optional message shown in
                // a frame.
                val messageParts = ResponseParser.parseMessageResponse(apiResponse)

                if (!quiet && asyncUpload) {
                    ConsolePrinter.printGreen("Your data has been uploaded to Quarobex. It's scheduled for processing and will be imported soon.", "mt")
                    ConsolePrinter.printGreen("You will be notified about the progress on the Quarobex platform (through notifications).", "mb")
                }

                // With a null body, nothing after the request is printed.
                if (apiResponse.first != null) {
                    var result = ""
                    var used = 0
                    var limit = 0
                    // Text in part 1 that does not start with "RESULT:" is an import error. It is
                    // printed with the app link, then ConfigException is thrown, which the catch
                    // below passes on unchanged.
                    if (messageParts.size > 1 && messageParts[1].isNotBlank()) {
                        if (!messageParts[1].startsWith("RESULT:")) {
                            ConsolePrinter.printError("IMPORT ERROR:", "mt")
                            ConsolePrinter.printRed(messageParts[1], "mb")
                            ConsolePrinter.printGreen("Your app on Quarobex: ${UrlUtils.normalizeHost(baseUrl)}${UrlUtils.toPath(messageParts[0])}", "mt", "mb")
                            throw ConfigException("")
                        } else {
                            try {
                                // Example: "RESULT:3,5,1,120,1000" gives 3 added, 5 updated and 1
                                // deprecated, with used 120 and limit 1000. With fewer than three
                                // values the index error is caught and result stays blank, so
                                // nothing is printed. Used and limit are read only when there are
                                // at least five values.
                                val resultAll = messageParts[1].substringAfter("RESULT:")
                                val resultParts = resultAll.split(",")
                                result = "Upload results: ${resultParts[0]} added, ${resultParts[1]} updated, ${resultParts[2]} deprecated"
                                if (resultParts.size > 4) {
                                    try {
                                        used = resultParts[3].toIntOrNull() ?: 0
                                        limit = resultParts[4].toIntOrNull() ?: 0
                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: Exception) {
                                result = ""
                            }
                        }
                    }

                    if (result.isNotBlank()) {
                        ConsolePrinter.printGreen(result, "mt")
                    }

                    // The usage line appears only when both numbers are non-zero. Used above the
                    // limit prints the over-limit error instead.
                    if (limit != 0 && used != 0) {
                        if (limit >= used) {
                            ConsolePrinter.printGreen("Using $used out of $limit source keys")
                        } else {
                            ConsolePrinter.printError("Using $used out of $limit source keys - running over limit, changes won't be published!", "mt", "mb")
                        }
                    }

                    ConsolePrinter.printGreen("Your app on Quarobex: ${UrlUtils.normalizeHost(baseUrl)}${UrlUtils.toPath(messageParts[0])}", "bold", "mt", "mb")

                    if (messageParts.size > 2 && messageParts[2].isNotBlank()) {
                        // Literal backslash-n sequences from the server become real line breaks.
                        // The frame of dashes is as wide as the longest line.
                        val text = messageParts[2].replace("\\n", "\n")
                        val lines = text.split("\n")
                        val padding = lines.maxOfOrNull { it.length } ?: 10
                        val line = ConsolePrinter.yellow + "-".repeat(padding) + ConsolePrinter.reset
                        ConsolePrinter.print(line, "mt", "bold")
                        lines.forEach {
                            ConsolePrinter.print(ConsolePrinter.cyan + it + ConsolePrinter.reset, "bold")
                        }
                        ConsolePrinter.print(line, "mb", "bold")
                    }
                }
            } catch (e: Exception) {
                if (OutputSettings.stackTrace) e.printStackTrace()
                // Same mapping as in verify, less its CliException branch, and here the original
                // exception is not attached as the cause.
                throw when (e) {
                    is ConfigException -> e
                    is ServerResponseException -> e
                    else -> CliException("The connection to the Quarobex servers has failed.")
                }
            }
        }
        writer.close()
    }

    fun execute() {
        // The coroutine is launched and execute returns at once. Every exception inside is handed
        // to ErrorHandler.
        AppScope.launch(Dispatchers.Default) {
            try {
                // Both the config root and the upload folder are resolved under
                // OutputSettings.prefix.
                val prefixedPath = joinPath(OutputSettings.prefix, rootPath)
                // Parsed the same way as in prepareFiles: split at the first colon, "" when there
                // is no colon, last duplicate wins.
                val arguments = extraOptions
                    .associate {
                        if (it.contains(":")) it.substringBefore(":") to it.substringAfter(":")
                        else it to ""
                    }
                val config = Config.load(prefixedPath, keyFile, writeKey, readKey, true, true, true, arguments)

                val currentBranch = BranchResolver.resolveBranch(config, branch)
                val folder = FileHandle(joinPath(OutputSettings.prefix, config.upload.folder))

                // A blank folder path skips the existence check.
                if (folder.path.isNotBlank() && !folder.exists()) {
                    throw CliException("The base folder for upload `${folder.path}` doesn't exist.")
                }
                // The check fails only when none of the requested groups is defined, so a partial
                // overlap passes. Without strictGroups it only warns, and matchInputFiles then
                // matches just the ungrouped inputs.
                if (groups.isNotEmpty()) {
                    val definedGroups = config.upload.inputs.map { it.group }
                    if (groups.intersect(definedGroups.toSet()).isEmpty()) {
                        val message = "None of the groups (${groups.joinToString(", ")}) is defined in your configuration file."
                        if (strictGroups) {
                            throw CliException(message)
                        } else {
                            if (!quiet) {
                                ConsolePrinter.printError(message, "mt")
                            }
                        }
                    }
                }

                val foundFiles = matchInputFiles(config, folder)
                val appVersion = resolveAppVersion(config)
                val outputFiles = prepareFiles(config, folder, appVersion, foundFiles)

                // Before sending, deprecate "none" becomes "", an empty noSourceChangedLangs list
                // becomes null, and a blank branch becomes null. The loaded configuration is
                // embedded as a JSON string.
                val request = UploadRequest(
                    config.readKey,
                    config.writeKey,
                    currentBranch?.takeIf { it.isNotBlank() },
                    config.upload.deprecateMissing,
                    if (config.upload.deprecate != "none") config.upload.deprecate else "",
                    config.upload.importAsNew,
                    config.upload.allowDuplicateKeys,
                    appVersion,
                    config.upload.filterSource,
                    config.upload.forceCurrent,
                    config.upload.forceSource,
                    config.upload.noSourceChangedLangs.ifEmpty { null },
                    outputFiles.map { it.data },
                    config.upload.keySeparator,
                    config.upload.includeKeys,
                    config.upload.excludeKeys,
                    Json.encodeToString(Config.serializer(), config),
                )

                // Verification and validation must both succeed, or force must be set, before the
                // payload is built, so a rejected batch never writes the temporary file.
                val verificationResponse = verify(config, currentBranch, outputFiles)
                validateResponse(verificationResponse, outputFiles)

                val writer = createUploadPayload(request, outputFiles)

                upload(config, currentBranch, writer)

                ConsolePrinter.print("Done.", "mt")
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }

    /**
     * Finds files matching the input patterns.
     */
    private fun matchInputFiles(config: Config, folder: FileHandle): List<FoundFile> {
        val found = mutableListOf<FoundFile>()
        // Inputs without a group are always included. Grouped inputs are included only when the
        // command names their group, so an empty group list selects only ungrouped inputs.
        val filteredInputs = config.upload.inputs.filter { it.group.isNullOrBlank() || groups.contains(it.group) }

        for (input in filteredInputs) {
            val exclude = input.excludes.map { pattern -> pattern.globToRegex() }
            // A pattern containing "*" or "?" is treated as a glob; anything else is one literal
            // path.
            if (input.pattern.contains("*") || input.pattern.contains("?")) {
                val firstIndexOfOperator = input.pattern.trim('/').substringBefore("*").substringBefore("?")
                val searchFolder = folder.resolve(if (firstIndexOfOperator.contains("/")) {
                    firstIndexOfOperator.substringBeforeLast("/")
                } else {
                    ""
                })
                if (searchFolder.exists() && searchFolder.isDirectory()) {
                    // The upload folder length is passed, not the search folder length, so
                    // collectFiles matches paths against the full pattern.
                    val baseLength = folder.path.length
                    val includeRegex = input.pattern.trim('/').globToRegex()
                    collectFiles(searchFolder, baseLength, includeRegex, input, found, exclude, 0)
                }
            } else {
                // A literal path is checked only for existence, and the exclude patterns still
                // apply to its relative path.
                val filename = folder.resolve(input.pattern.trim('/'))
                if (filename.exists()) {
                    val relative = (filename.path.substring(folder.path.length)).trim('/')
                    if (exclude.none { it.matches(relative) }) {
                        found.add(FoundFile(filename, input))
                    }
                }
            }
        }
        return found
    }

    /** Resolves the appVersion param according to the upload version and argument. */
    private fun resolveAppVersion(config: Config): Int {
        // A command-line value takes precedence over the configuration. Example: "12" gives 12,
        // while "1.2" or "abc" raises the matching CliException.
        return if (appVersionArg.isNullOrBlank()) {
            config.upload.appVersion.toIntOrNull()
                ?: throw CliException("The field upload.appVersion in the configuration file must be valid non-negative integer number.")
        } else {
            appVersionArg.toIntOrNull()
                ?: throw CliException("The app-version provided on the command line must be valid non-negative integer number.")
        }
    }

    private fun validateResponse(downData: DownloadResponse, outputFiles: List<OutputFile>) {
        if (!quiet) ConsolePrinter.print("Validating...", "mt", "mb")
        // With force set, a failed validation prints its message inside a banner and the upload
        // continues; otherwise ValidationException stops the command.
        val (valid, validationMessage) = UploadValidator.validateUpload(outputFiles, downData)

        if (!valid) {
            if (force) {
                ConsolePrinter.printError("===== VALIDATION FAILED, FORCE OPTION ENABLED =====")
                ConsolePrinter.printRed(validationMessage)
                ConsolePrinter.printRed("===================================================")
            } else {
                throw ValidationException(validationMessage)
            }
        }
    }

    private fun createUploadPayload(request: UploadRequest, files: List<OutputFile>): TmpFileWriter {
        // The payload is laid out as the integer 1, then the request JSON written with id 0, then
        // each file body tagged with its appendId. The ids must match the appendId values in the
        // descriptors.
        val jsonData = Json { configureJson() }.encodeToString(UploadRequest.serializer(), request)
        val writer = TmpFileWriter.createTemp()
        writer.writeInt(1)
        writer.writeString(jsonData, 0)
        files.forEach { o ->
            writer.writeFile(o.file, o.data.appendId)
        }
        // The writer is flushed before its size is checked, so the size includes all written data.
        writer.flush()

        // Maximum content-size is 5 MB
        if (ignoreSizeLimit != true && writer.size() > 5 * 1024 * 1024) {
            throw CliException("The maximum upload size is 5MB. You are trying to send too large data set.\n" +
                    "Note: Uploaded data are automatically compressed and 5MB limit is applied AFTER the compression.                                    ")
        }
        return writer
    }

    /**
     * Only createUploadPayload uses this. It sets encodeDefaults to false, so request properties
     * still at their default values are left out of the JSON.
     */
    private fun JsonBuilder.configureJson() {
        encodeDefaults = false
    }
}
