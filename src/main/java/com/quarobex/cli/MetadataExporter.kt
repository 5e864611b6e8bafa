/*
 * Builds one project metadata document from a download response and writes it as pretty JSON, as a
 * JS module or as a TS module with type definitions in front. Every format starts from
 * groupLanguages, which pairs each language's downloaded files with a MetadataLang. Each format
 * then emits one file entry per distinct quarobexBaseFileId, and that entry's cdnFiles map a
 * locale key to a delivery URL. exportJson serializes a MetadataFile, while exportJs and exportTs
 * share buildJsMetadata, which writes the same shape as source text. Each export prints a progress
 * line unless quiet, and unless dryRun it creates the parent directory before writing the file.
 */
package com.quarobex.cli

import com.quarobex.cli.ConsolePrinter.printGreen
import com.quarobex.cli.UrlUtils.normalizeHost
import com.quarobex.cli.config.Config
import com.quarobex.cli.models.DownloadFile
import com.quarobex.cli.models.DownloadResponse
import com.quarobex.cli.models.MetadataFile
import com.quarobex.cli.models.MetadataLang
import com.quarobex.cli.models.MetadataSingleFile
import com.quarobex.cli.platform.io.FileHandle

/**
 * Writes download metadata as JSON, JS or TS. Files are deduplicated by quarobexBaseFileId and
 * languages come from groupLanguages.
 */
internal object MetadataExporter {

    /**
     * Builds the whole MetadataFile before checking dryRun, so a dry run still groups languages
     * and matches files but writes nothing.
     */
    fun exportJson(baseUrl: String, dir: FileHandle, config: Config, quiet: Boolean, results: DownloadResponse, androidPluralsMap: Map<String, String>, androidPluralTypesMap: Map<String, List<String>>, dryRun: Boolean) {
        // Create metadata file
        // Each entry pairs the downloaded files of one langQuarobexId with its metadata. Expansion
        // entries reuse their source language's files.
        val groupedLanguages = groupLanguages(results.files, androidPluralsMap, androidPluralTypesMap)
        // The languages list and each file's cdnFiles share the same grouped and sorted entries,
        // so a language keeps the same order in both.
        val final = MetadataFile(
            projectUrl = normalizeHost(baseUrl) + results.projectUrl,
            baseLocale = results.baseLang,
            languages = groupedLanguages.map { it.second },
            files = results.files.distinctBy { it.quarobexBaseFileId }.map { file ->
                var library = if (file.library.isBlank()) null else file.library
                var module = if (file.module.isBlank()) null else file.module
                var buildType = if (file.buildType.isBlank()) null else file.buildType
                // A blank library, module or build type and an empty flavour list are stored as
                // null rather than as empty values.
                var flavors = if (file.productFlavors.isEmpty()) null else file.productFlavors
                MetadataSingleFile(
                    cdnHash = file.quarobexBaseFileId,
                    file = file.file,
                    path = file.path,
                    library = library,
                    module = module,
                    buildType = buildType,
                    productFlavors = flavors,
                    cdnFiles = groupedLanguages
                        .mapNotNull { langEntry ->
                            val cdnFile = results.files.firstOrNull {
                                // The first file of an entry stands for its langQuarobexId,
                                // because every file in a group shares it and expansion entries
                                // reuse their source group. A language with no file for this base
                                // id returns null and is left out of cdnFiles.
                                it.quarobexBaseFileId == file.quarobexBaseFileId
                                        && it.langQuarobexId == langEntry.first.first().langQuarobexId
                            } ?: return@mapNotNull null
                            // Builds the key from language, then "_" and region, then "#" and
                            // script, each part only when not blank; for example "sr", "RS",
                            // "Latn" gives "sr_RS#Latn" and "pt", "BR", null gives "pt_BR". If two
                            // entries yield the same key, toMap keeps the later one.
                            return@mapNotNull (langEntry.second.language + (if (langEntry.second.region.isNullOrBlank()) "" else "_" + langEntry.second.region) + (if (langEntry.second.script.isNullOrBlank()) "" else "#" + langEntry.second.script)) to
                                ("https://delivery.quarobex.com/" + cdnFile.quarobexCdnUri)
                        }
                        .toMap()
                )
            }
        )

        // Save metadata file
        val file = dir.resolve(config.download.metadataFileJson)
        // quiet only suppresses the message; the file is still written unless dryRun is set.
        if (!quiet)
            printGreen("Exporting JSON metadata file to ${file.path}...")
        if (!dryRun) {
            val dirPath = file.parentPath

            // Creates the parent directory first, because the configured metadata path may point
            // into a folder that does not exist yet.
            FileHandle(dirPath).mkdirs()
            file.writeText(JsonSupport.prettyJson.encodeToString(MetadataFile.serializer(), final))
        }
    }

    /**
     * Writes the metadata as an object literal with string appends, tracking indexes so that the
     * last array element and the last cdnFiles entry get no trailing comma. isTypeScript adds a
     * leading newline and a QuarobexMetadata type annotation on the constant.
     */
    private fun buildJsMetadata(config: Config, baseUrl: String, results: DownloadResponse, isTypeScript: Boolean, androidPluralsMap: Map<String, String>, androidPluralTypesMap: Map<String, List<String>>): String =
        StringBuilder().apply {
            val groupedLanguages = groupLanguages(results.files, androidPluralsMap, androidPluralTypesMap)
            // The leading newline separates the literal from the type definitions that exportTs
            // puts in front of it.
            if (isTypeScript)
                append("\n")
            append("const quarobexMetadata")
            if (isTypeScript)
                append(": QuarobexMetadata")
            append(" = {\n")
            append("  projectUrl: \"${normalizeHost(baseUrl)}${results.projectUrl}\",\n")
            append("  baseLocale: \"${results.baseLang}\",\n")
            append("  languages: [\n")
            groupedLanguages.forEachIndexed { index, langResult ->
                append("    {\n")
                append("      language: \"${langResult.second.language}\",\n")
                append("      region: \"${langResult.second.region}\",\n")
                append("      script: \"${langResult.second.script}\",\n")
                append("      isRtl: ${langResult.second.isRtl},\n")
                append("      name: \"${langResult.second.name}\",\n")
                append("      localizedName: \"${langResult.second.localizedName}\",\n")
                // aliasOf exists only on main entries whose tag was found in androidPluralsMap,
                // and expansionOf only on expansion entries, so each line appears only for its
                // kind.
                if (langResult.second.aliasOf != null)
                    append("      aliasOf: \"${langResult.second.aliasOf}\",\n")
                if (langResult.second.expansionOf != null)
                    append("      expansionOf: \"${langResult.second.expansionOf}\",\n")
                // Inlines the group's langPluralJs expression as the function body, so an
                // expansion entry gets its source language's plural rule; without an expression
                // the function returns undefined.
                append("      pluralType: (n) => { return ${langResult.first.first().langPluralJs ?: "undefined"}; }\n")
                append("    }")
                // Adds a comma after every language entry except the last, for example after
                // entries 0 and 1 of three but not after 2.
                if (groupedLanguages.size != index + 1)
                    append(",")
                append("\n")
            }
            append("  ],\n")
            append("  files: [\n")
            // distinctBy keeps the first file seen for each base id, matching the file list that
            // exportJson builds.
            results.files.distinctBy { it.quarobexBaseFileId }.forEachIndexed { fileIndex, file ->
                append("    {\n")
                append("      cdnHash: \"${file.quarobexBaseFileId}\",\n")
                append("      file: \"${file.file}\",\n")
                append("      path: \"${file.path}\",\n")
                if (!file.library.isBlank()) append("      library: \"${file.library}\",\n")
                if (!file.module.isBlank()) append("      module: \"${file.module}\",\n")
                if (!file.buildType.isBlank()) append("      buildType: \"${file.buildType}\",\n")
                // Flavours become a quoted, comma-separated array, for example ["free", "paid"].
                if (file.productFlavors.isNotEmpty()) {
                    append("      productFlavors: [")
                    file.productFlavors.forEachIndexed { flavorIndex, flavor ->
                        if (flavorIndex != 0) append(", ")
                        append("\"$flavor\"")
                    }
                    append("],\n")
                }
                append("      cdnFiles: {\n")
                // Filters out languages without a file for this base id before indexing, so the
                // last-element check below counts only entries that are actually written.
                val cdnFiles = groupedLanguages
                    .mapNotNull { langEntry ->
                        val cdnFile = results.files.firstOrNull {
                            it.quarobexBaseFileId == file.quarobexBaseFileId
                                    && it.langQuarobexId == langEntry.first.first().langQuarobexId
                        } ?: return@mapNotNull null
                        cdnFile to langEntry
                    }
                cdnFiles
                    .forEachIndexed { cdnIndex, cdnFileData ->
                        append("        \"${cdnFileData.second.second.language}${if (cdnFileData.second.second.region.isNullOrBlank()) "" else "_" + cdnFileData.second.second.region}${if (cdnFileData.second.second.script.isNullOrBlank()) "" else "#" + cdnFileData.second.second.script}\": \"https://delivery.quarobex.com/${cdnFileData.first.quarobexCdnUri}\"")
                        if (cdnIndex == cdnFiles.size - 1) {
                            append("\n")
                        } else {
                            append(",\n")
                        }
                    }
                append("      }\n")
                // Recomputes the same distinct list to find the last file index, so only the final
                // file entry lacks a trailing comma.
                append("    }" + (if (fileIndex == results.files.distinctBy { it.quarobexBaseFileId }.size - 1) "" else ",") + "\n")
            }
            append("  ]\n")
            append("};\n\nexport default quarobexMetadata;")
        }.toString()

    /**
     * Returns one main entry per langQuarobexId plus one expansion entry per code listed in
     * androidPluralTypesMap, all sorted together.
     */
    private fun groupLanguages(files: List<DownloadFile>, androidPluralsMap: Map<String, String>, androidPluralTypesMap: Map<String, List<String>>): List<Pair<List<DownloadFile>, MetadataLang>> {
        // groupBy keeps the order of first appearance, and each group's first file supplies the
        // locale, RTL flag and names for that language.
        val mainLanguages = files.groupBy { it.langQuarobexId }.map { fileGroup ->
            val lang = fileGroup.value.first()
            // The formatted tag is the lookup key into both maps and, when a mapping applies, the
            // value recorded in aliasOf or expansionOf.
            val tagLang = lang.language.formatLocaleName(lang.region, lang.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")
            var isAndroidCode = false
            // Use the mapped code when present and parsable, the file's own locale otherwise
            val androidLangCode = androidPluralsMap[tagLang]?.let {
                isAndroidCode = true
                it.parseLanguageCode()
            } ?: LanguageCode(lang.language, lang.region, lang.script)
            // A main entry shows the mapped code as its language, region and script, while aliasOf
            // keeps the file's own tag.
            fileGroup.value to MetadataLang(
                language = androidLangCode.language,
                region = androidLangCode.region,
                script = androidLangCode.script,
                isRtl = lang.langRtl,
                name = lang.langNameEn,
                localizedName = lang.langName,
                aliasOf = if (isAndroidCode) tagLang else null
            )
        }

        // Each language group yields one extra entry per code listed for its tag in
        // androidPluralTypesMap, and none when the tag is absent. The extra entry shares the
        // group's files and names and points back through expansionOf.
        val expansionLanguages = files.groupBy { it.langQuarobexId }.flatMap { fileGroup ->
            val lang = fileGroup.value.first()
            val languageFormatted = lang.language.formatLocaleName(lang.region, lang.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")
            androidPluralTypesMap[languageFormatted]?.map { androidCode ->
                val androidLangCode = androidCode.parseLanguageCode()
                fileGroup.value to MetadataLang(
                    language = androidLangCode.language,
                    region = androidLangCode.region,
                    script = androidLangCode.script,
                    isRtl = lang.langRtl,
                    name = lang.langNameEn,
                    localizedName = lang.langName,
                    expansionOf = languageFormatted
                )
            } ?: listOf()
        }

        // Main and expansion entries are sorted together, so one language's expansions can sit
        // between other languages' entries.
        return (mainLanguages + expansionLanguages).sortedWith(LanguageEntryComparator())
    }

    /**
     * Unlike exportJson, the content is built only inside the dryRun check, so a dry run does no
     * metadata work beyond resolving the path.
     */
    fun exportJs(baseUrl: String, dir: FileHandle, config: Config, quiet: Boolean, results: DownloadResponse, androidPluralsMap: Map<String, String>, androidPluralTypesMap: Map<String, List<String>>, dryRun: Boolean) {
        // Save metadata file
        val file = dir.resolve(config.download.metadataFileJs)
        if (!quiet)
            printGreen("Exporting JS metadata file to ${file.path}...")
        if (!dryRun) {
            val dirPath = file.parentPath

            FileHandle(dirPath).mkdirs()
            // Create metadata file
            val final = buildJsMetadata(config,  baseUrl, results, false, androidPluralsMap, androidPluralTypesMap)
            file.writeText(final)
        }
    }

    /**
     * Prepends TypeScript type definitions for the language, file and metadata shapes to the typed
     * literal from buildJsMetadata.
     */
    fun exportTs(baseUrl: String, dir: FileHandle, config: Config, quiet: Boolean, results: DownloadResponse, androidPluralsMap: Map<String, String>, androidPluralTypesMap: Map<String, List<String>>, dryRun: Boolean) {
        // Create metadata file
        val typeDefinitionsAndroid = "export type QuarobexLanguage = {\n" +
                "    language: string;\n" +
                "    region: string;\n" +
                "    script: string;\n" +
                "    isRtl: boolean;\n" +
                "    localizedName: string;\n" +
                "    name: string;\n" +
                "    aliasOf?: string | null | undefined;\n" +
                "    expansionOf?: string | null | undefined;\n" +
                "    pluralType: (n: number) => \"zero\" | \"one\" | \"two\" | \"many\" | \"few\" | \"other\";\n" +
                "};\n" +
                "export type QuarobexFile = {\n" +
                "    cdnHash: string;\n" +
                "    file: string;\n" +
                "    path: string;\n" +
                "    library?: string | null | undefined;\n" +
                "    module?: string | null | undefined;\n" +
                "    buildType?: string | null | undefined;\n" +
                "    productFlavors?: string[] | null | undefined;\n" +
                "    cdnFiles: { [lang:string]: string };\n" +
                "};\n" +
                "export type QuarobexMetadata = {\n" +
                "    projectUrl: string;\n" +
                "    baseLocale: string;\n" +
                "    languages: QuarobexLanguage[];\n" +
                "    files: QuarobexFile[];\n" +
                "};\n "
        // Declares the same types as the block above, differing only in the whitespace after the
        // final closing brace.
        val typeDefinitions = "export type QuarobexLanguage = {\n" +
                "    language: string;\n" +
                "    region: string;\n" +
                "    script: string;\n" +
                "    isRtl: boolean;\n" +
                "    localizedName: string;\n" +
                "    name: string;\n" +
                "    aliasOf?: string | null | undefined;\n" +
                "    expansionOf?: string | null | undefined;\n" +
                "    pluralType: (n: number) => \"zero\" | \"one\" | \"two\" | \"many\" | \"few\" | \"other\";\n" +
                "};\n" +
                "export type QuarobexFile = {\n" +
                "    cdnHash: string;\n" +
                "    file: string;\n" +
                "    path: string;\n" +
                "    library?: string | null | undefined;\n" +
                "    module?: string | null | undefined;\n" +
                "    buildType?: string | null | undefined;\n" +
                "    productFlavors?: string[] | null | undefined;\n" +
                "    cdnFiles: { [lang:string]: string };\n" +
                "};\n" +
                "export type QuarobexMetadata = {\n" +
                "    projectUrl: string;\n" +
                "    baseLocale: string;\n" +
                "    languages: QuarobexLanguage[];\n" +
                "    files: QuarobexFile[];\n" +
                "};\n             "

        // Save metadata file
        val file = dir.resolve(config.download.metadataFileTs)
        // As in the other exports, quiet hides only the message and dryRun alone controls writing.
        if (!quiet)
            printGreen("Exporting TS metadata file to ${file.path}...")
        if (!dryRun) {
            val dirPath = file.parentPath

            FileHandle(dirPath).mkdirs()
            // Version "2" in the download config selects the first definitions block, and any
            // other value selects the second; the literal follows either one directly.
            val final = (if (config.download.version == "2") typeDefinitionsAndroid else typeDefinitions) + buildJsMetadata(config,  baseUrl, results, true, androidPluralsMap, androidPluralTypesMap)
            file.writeText(final)
        }
    }


}

/**
 * Orders the language entries of the metadata by language, script, region, aliasOf and
 * expansionOf; a missing value comes first.
 */
private class LanguageEntryComparator : Comparator<Pair<List<DownloadFile>, MetadataLang>> by compareBy(
    { it.second.language },
    { it.second.script },
    { it.second.region },
    { it.second.aliasOf },
    { it.second.expansionOf }
)
